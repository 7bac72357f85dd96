package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
	final CreateGroupActivity activity;
	
	BackClickListener(CreateGroupActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// Closes the create group screen without creating anything.
		activity.finish();
	}
}
