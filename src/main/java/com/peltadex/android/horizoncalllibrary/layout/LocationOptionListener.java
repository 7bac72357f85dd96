package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The location option of the send menu: the menu closes and the current location is found and
 * sent to the open conversation.
 */
class LocationOptionListener implements OnClickListener
{
	final MessagesActivity activity;

	LocationOptionListener(MessagesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.setFloatingMenuVisible(false);
		activity.fetchLocation(true);
	}
}
