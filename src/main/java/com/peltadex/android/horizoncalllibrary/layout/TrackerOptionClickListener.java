package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Tracker option of the user options panel, as the Tracker menu item.
 */
class TrackerOptionClickListener implements View.OnClickListener {

	final MainActivity activity;

	TrackerOptionClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MainActivity.openTracker(activity);
	}
}
