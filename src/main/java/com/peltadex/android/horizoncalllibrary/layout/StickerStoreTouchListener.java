/*
 * Touch handler that goes back from the store when a release lands more than half the list width
 * to the right of where the press began.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class StickerStoreTouchListener implements OnTouchListener
{
	final StickerStoreActivity activity;
	
	StickerStoreTouchListener(StickerStoreActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			
			activity.touchDownX = event.getX();
			break;
			
		case MotionEvent.ACTION_UP:
			
			float currentX = event.getX();
			
			// Go back on a swipe wider than half the list
			if (((StickerStoreActivity.listViewStickerSets.getWidth() / 2) + activity.touchDownX) < currentX)
			{
				// With a 600 px list and a press at 100, a release past 400 goes back.
				activity.onBackPressed();
			}
			break;
		}
		
		return false;
	}
}
