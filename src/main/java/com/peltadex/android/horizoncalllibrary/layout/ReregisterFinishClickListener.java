package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click listener for re-register finish button.
 *
 */
class ReregisterFinishClickListener implements View.OnClickListener {

	final ReregisterActivity activity;

	/**
	 * Instantiates the object with the activity.
	 * 
	 * @param reregisterActivity the activity class that is being monitored.
	 */
	ReregisterFinishClickListener(ReregisterActivity reregisterActivity) {
		this.activity = reregisterActivity;
	}

	/**
	 * Closes activity when button is clicked.
	 */
	@Override
	public void onClick(View view) {

		// No result is set here; the caller gets whatever result the activity set earlier, or
		// RESULT_CANCELED.
		activity.finish();
	}
}
