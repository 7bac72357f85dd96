/*
 * Click handler for a sticker row's status icon that passes the adapter's context and the row's
 * set id to the store activity's handleStatusClick.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class StickerListActionListener implements OnClickListener
{
	final StickerListAdapter adapter;
	final String setId;

	StickerListActionListener(StickerListAdapter adapter, String setId)
	{
		this.adapter = adapter;
		this.setId = setId;
	}
	
	@Override
	public void onClick(View view)
	{
		adapter.activity.handleStatusClick(adapter.context, setId);
	}
}
