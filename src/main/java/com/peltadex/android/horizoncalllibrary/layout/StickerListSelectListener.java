/*
 * Click handler for a whole sticker row that opens the set through the store activity's static
 * openStickerSet, using the adapter's context and the row's set id.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class StickerListSelectListener implements OnClickListener
{
	final StickerListAdapter adapter;
	final String setId;
	
	StickerListSelectListener(StickerListAdapter adapter, String setId)
	{
		this.adapter = adapter;
		this.setId = setId;
	}
	
	@Override
	public void onClick(View view)
	{
		StickerStoreActivity.openStickerSet(adapter.context, setId);
	}
}
