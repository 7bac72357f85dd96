package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click listener for re-register activate button.
 * 
 *
 */
class ReregisterActivateClickListener implements View.OnClickListener {

	final ReregisterActivity activity;

	/**
	 * Instantiates the object with the activity.
	 * 
	 * @param reregisterActivity the activity class that is being monitored.
	 */
	ReregisterActivateClickListener(ReregisterActivity reregisterActivity) {
		this.activity = reregisterActivity;
	}

	/**
	 * Calls activate method when button is clicked.
	 */
	@Override
	public void onClick(View view) {

		// Passes the clicked view on unchanged, so Activate keeps the signature of a layout
		// onClick handler.
		activity.Activate(view);

	}
}
