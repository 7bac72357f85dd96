/*
 * A tap is forwarded to the stored MainActivity's CreditTopUp, and the listener keeps no other
 * state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * The main screen's top-up button.
 */
class TopUpButtonClickListener implements View.OnClickListener {

	final MainActivity activity;

	TopUpButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.CreditTopUp();
	}
}
