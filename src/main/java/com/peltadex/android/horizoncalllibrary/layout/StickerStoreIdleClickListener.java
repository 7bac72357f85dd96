/*
 * Click handler whose onClick does nothing, so its view has a click target with no store action.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class StickerStoreIdleClickListener implements OnClickListener
{
	final StickerStoreActivity activity;
	
	StickerStoreIdleClickListener(StickerStoreActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
	}
}
