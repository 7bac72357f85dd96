/*
 * Touch handler that flips the store banners by swipe direction: the press position is saved on
 * the activity, and on release a leftward move shows the next banner while any other move shows
 * the previous one.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.peltadex.android.horizoncalllibrary.AnimRes;

class StickerStoreSwipeListener implements OnTouchListener
{
	final StickerStoreActivity activity;
	
	StickerStoreSwipeListener(StickerStoreActivity activity)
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
			
			// Equal positions count as rightward, so a plain tap shows the previous banner.
			if (activity.touchDownX > currentX)
			{
				activity.bannerFlipper.showNext();
			}
			
			else
			{
				// The reverse slide animations are set only for the backward flip; the code below
				// resets them after the switch.
				activity.bannerFlipper.setInAnimation(view.getContext(), AnimRes.flipper_slide_in_left);
				activity.bannerFlipper.setOutAnimation(view.getContext(), AnimRes.flipper_slide_out_right);
				activity.bannerFlipper.showPrevious();
			}
			break;
		}
		
		// Restore the default forward animations
		activity.bannerFlipper.setInAnimation(view.getContext(), AnimRes.flipper_slide_in_right);
		activity.bannerFlipper.setOutAnimation(view.getContext(), AnimRes.flipper_slide_out_left);
		// Returning false leaves the event to the view's own handling.
		return false;
	}
}
