package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Open (to the gift centre) or Close on the gift pop-up.
 */
class AdvertPopupClickListener implements View.OnClickListener
{
	final AdvertPopupActivity activity;
	final boolean open;

	AdvertPopupClickListener(AdvertPopupActivity activity, boolean open)
	{
		this.activity = activity;
		this.open = open;
	}

	@Override
	public void onClick(View v)
	{
		if (open)
		{
			activity.openGifts();
		}
		else
		{
			activity.finish();
		}
	}
}
