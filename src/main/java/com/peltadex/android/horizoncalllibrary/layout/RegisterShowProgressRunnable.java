/*
 * Runnable posted by RegisterRequestTask after a successful reply; it makes the owning
 * RegisterActivity's buttonEnterCode visible through the task's registerActivity field.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RegisterShowProgressRunnable implements Runnable
{
	final RegisterRequestTask requestTask;

	RegisterShowProgressRunnable(RegisterRequestTask requestTask1)
	{
		requestTask = requestTask1;
	}

	@Override
	public void run()
	{
		requestTask.registerActivity.buttonEnterCode.setVisibility(View.VISIBLE);
	}
}
