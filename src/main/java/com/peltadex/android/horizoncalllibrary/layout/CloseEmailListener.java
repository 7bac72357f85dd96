/*
 * Closes the email viewing screen when the attached view is tapped, by calling finish() on the
 * activity it was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CloseEmailListener implements View.OnClickListener{

	final ViewEmailActivity activity;

	CloseEmailListener(ViewEmailActivity activity){
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
