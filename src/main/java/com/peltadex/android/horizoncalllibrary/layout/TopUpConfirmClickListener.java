package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Confirms top-up option when clicked.
 * 
 *
 */
class TopUpConfirmClickListener implements View.OnClickListener 
{
	final SelectTopUpActivity activity;

	/**
	 * Instantiates the object with the activity view.
	 * 
	 * @param selectTopUpActivity the activity view being monitored.
	 */
	TopUpConfirmClickListener(SelectTopUpActivity selectTopUpActivity)
	{
		this.activity = selectTopUpActivity;
	}

	/**
	 * Confirms top-up page and finishes activity when button is released.
	 */
	@Override
	public void onClick(View v)
	{
		// openTopUpPage runs first, while the activity is still live. The activity is then
		// finished in the same click.
		this.activity.openTopUpPage();
		
		this.activity.finish();
	}
}
