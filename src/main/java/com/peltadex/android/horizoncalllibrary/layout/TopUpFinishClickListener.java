package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Finishes the top-up activity when clicked.
 * 
 *
 */
class TopUpFinishClickListener implements View.OnClickListener 
{
	final SelectTopUpActivity activity;

	/**
	 * Instantiates the object with the activity view.
	 * 
	 * @param selectTopUpActivity the activity view being monitored.
	 */
	TopUpFinishClickListener(SelectTopUpActivity selectTopUpActivity)
	{
		this.activity = selectTopUpActivity;
	}

	/**
	 * Finishes activity when button is released.
	 */
	@Override
	public void onClick(View v)
	{
		// Closes the top-up screen without choosing an option; nothing else runs on this click.
		this.activity.finish();
	}
}
