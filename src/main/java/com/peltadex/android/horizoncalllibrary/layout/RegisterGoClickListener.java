/*
 * Click handler that calls submitRegistration on the RegisterActivity given at construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RegisterGoClickListener implements View.OnClickListener
{
	final RegisterActivity activity;

	RegisterGoClickListener(RegisterActivity registerActivity)
	{
		activity = registerActivity;
	}

	@Override
	public void onClick(View v)
	{
		activity.submitRegistration();
	}
}
