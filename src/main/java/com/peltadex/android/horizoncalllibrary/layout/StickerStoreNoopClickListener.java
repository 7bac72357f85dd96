/*
 * Click handler whose onClick does nothing, so a tap on its view triggers no store action.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class StickerStoreNoopClickListener implements OnClickListener
{
	final StickerStoreActivity activity;
	
	StickerStoreNoopClickListener(StickerStoreActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
	}
}
