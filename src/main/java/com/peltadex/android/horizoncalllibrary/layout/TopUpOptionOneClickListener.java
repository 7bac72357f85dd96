package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens InApp purchasing when clicked.
 * 
 *
 */
class TopUpOptionOneClickListener implements View.OnClickListener 
{
	final SelectTopUpActivity activity;

	/**
	 * Instantiates the object with the activity view.
	 * 
	 * @param selectTopUpActivity the activity view being monitored.
	 */
	TopUpOptionOneClickListener(SelectTopUpActivity selectTopUpActivity)
	{
		this.activity = selectTopUpActivity;
	}

	/**
	 * Calls InApp balance top-up method when button is released.
	 */
	@Override
	public void onClick(View v)
	{
		// Only forwards the click to openInAppPurchases; the clicked view is not used.
		this.activity.openInAppPurchases();
	}
}
