package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Top-up option of the user options panel, as the Credit Top Up menu item.
 */
class TopUpOptionClickListener implements View.OnClickListener {

	final MainActivity activity;

	TopUpOptionClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.CreditTopUp();
	}
}
