/*
 * Click handler that routes taps on the store's back control through the activity's onBackPressed,
 * the same handler the system back key uses.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class StickerStoreBackListener implements OnClickListener
{
	final StickerStoreActivity activity;
	
	StickerStoreBackListener(StickerStoreActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.onBackPressed();
	}
}
