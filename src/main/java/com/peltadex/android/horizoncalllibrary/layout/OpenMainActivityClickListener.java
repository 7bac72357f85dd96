/*
 * Starts MainActivity on click, building and launching the intent with MoreActivity's static
 * context.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class OpenMainActivityClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	OpenMainActivityClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v)
	{
		MoreActivity.context.startActivity(new Intent(MoreActivity.context, MainActivity.class));
	}
}
