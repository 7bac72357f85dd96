/*
 * Returns false for every touch so the check box still handles it normally. The adapter reference
 * is stored but not used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchIgnoreListener implements View.OnTouchListener{

    final ContactListAdapter adapter;

    TouchIgnoreListener(ContactListAdapter adapter){
        this.adapter=adapter;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
