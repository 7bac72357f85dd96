/*
 * Click handler that calls openMain on the RegisterActivity passed at construction, for every
 * click.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RegisterCancelClickListener implements View.OnClickListener
{
	final RegisterActivity activity;

	RegisterCancelClickListener(RegisterActivity registerActivity1)
	{
		activity = registerActivity1;
	}

	@Override
	public void onClick(View view)
	{
		activity.openMain();
	}
}
