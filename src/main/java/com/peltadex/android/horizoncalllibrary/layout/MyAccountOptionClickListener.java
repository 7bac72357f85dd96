package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * My-account option of the user options panel, as the My Account menu item.
 */
class MyAccountOptionClickListener implements View.OnClickListener {

	final MainActivity activity;

	MyAccountOptionClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MainActivity.openAccountPage(activity);
	}
}
