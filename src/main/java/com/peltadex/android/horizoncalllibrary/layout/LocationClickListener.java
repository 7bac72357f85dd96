/*
 * On tap, opens the message screen with a location request for the number selected on the contact
 * screen, then closes that contact screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class LocationClickListener implements View.OnClickListener {

    final ViewContactActivity activity;

    LocationClickListener(ViewContactActivity activity){
        this.activity=activity;
    }

	@Override
	public void onClick(View v) {
        MainActivity.openMessages(activity.getSelectedNumber(), ActionType.GET_LOCATION,null,null);
        activity.finish();
	}
}
