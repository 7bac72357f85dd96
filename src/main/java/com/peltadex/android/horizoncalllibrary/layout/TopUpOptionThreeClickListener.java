package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens top-up using EcoCash when clicked.
 * 
 *
 */
class TopUpOptionThreeClickListener implements View.OnClickListener 
{
	final SelectTopUpActivity activity;

	/**
	 * Instantiates the object with the activity view.
	 * 
	 * @param selectTopUpActivity the activity view being monitored.
	 */
	TopUpOptionThreeClickListener(SelectTopUpActivity selectTopUpActivity)
	{
		this.activity = selectTopUpActivity;
	}

	/**
	 * Calls EcoCash top-up when button is released.
	 */
	@Override
	public void onClick(View v)
	{
		// Only forwards the click to the EcoCash top-up flow; the clicked view is not used.
		this.activity.openEcocashTopUp();
	}
}
