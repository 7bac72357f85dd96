package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens voucher balance top-up when clicked
 * 
 *
 */
class TopUpOptionTwoClickListener implements View.OnClickListener 
{
	final SelectTopUpActivity activity;

	/**
	 * Instantiates the object with the activity view.
	 * 
	 * @param selectTopUpActivity the activity view being monitored.
	 */
	TopUpOptionTwoClickListener(SelectTopUpActivity selectTopUpActivity)
	{
		this.activity = selectTopUpActivity;
	}

	/**
	 * Calls voucher balance top-up method when button is released.
	 */
	@Override
	public void onClick(View v)
	{
		// Only forwards the click to the voucher top-up flow; the clicked view is not used.
		this.activity.openVoucherTopUp();
	}
}
