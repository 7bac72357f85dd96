package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Delete in the gift centre's row menu: removes the advert and its message, closes the menu and
 * reloads the list.
 */
class DeleteItemClickListener implements View.OnClickListener
{
	final AdvertCursorAdapter adapter;
	final long messageId;
	final boolean isLarge;

	DeleteItemClickListener(AdvertCursorAdapter adapter, long messageId, boolean isLarge)
	{
		this.adapter = adapter;
		this.messageId = messageId;
		this.isLarge = isLarge;
	}

	@Override
	public void onClick(View v)
	{
		adapter.deleteAdvert(messageId, isLarge);
		adapter.contextMenu.dismiss();
		adapter.advertManager.refresh();
	}
}
