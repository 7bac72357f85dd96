package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A long press on a gift centre banner offers to delete the advert of message messageId.
 */
class BannerLongClickListener implements View.OnLongClickListener
{
	final AdvertCursorAdapter adapter;
	final long messageId;
	final boolean isNew;

	BannerLongClickListener(AdvertCursorAdapter adapter, long messageId, boolean isNew)
	{
		this.adapter = adapter;
		this.messageId = messageId;
		this.isNew = isNew;
	}

	@Override
	public boolean onLongClick(View v)
	{
		adapter.showDeleteMenu(messageId, isNew);
		return true;
	}
}
