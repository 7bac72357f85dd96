/*
 * Click handler that sends every click on its view to openReregister on the RegisterActivity given
 * at construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RegisterBackClickListener implements View.OnClickListener
{
	final RegisterActivity activity;

	RegisterBackClickListener(RegisterActivity registerActivity1)
	{
		activity = registerActivity1;
	}

	@Override
	public void onClick(View view)
	{
		activity.openReregister();
	}
}
