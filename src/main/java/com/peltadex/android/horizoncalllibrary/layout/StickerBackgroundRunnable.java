/*
 * Runs on the UI thread to show a decoded sticker preview image in the store, sizing it to the
 * list width, then swapping the set list for the preview panel.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.drawable.Drawable;
import android.view.View;

class StickerBackgroundRunnable implements Runnable
{
	final StickerBackgroundLoadTask task;
	final Drawable drawable;
	
	StickerBackgroundRunnable(StickerBackgroundLoadTask task, Drawable drawable)
	{
		this.task = task;
		this.drawable = drawable;
	}
	
	@Override
	public void run()
	{
		StickerStoreActivity.stickerPreviewView.setBackground(drawable);
			
		// Scaling keeps the image's aspect ratio: a 200 px wide image on a 600 px list gives 3.0,
		// so a 100 px tall image gets a 300 px minimum height.
		float sizeDifference = (float) StickerStoreActivity.listViewStickerSets.getWidth() / drawable.getIntrinsicWidth();
		int height = (int) (sizeDifference * (float) drawable.getIntrinsicHeight());
		
		StickerStoreActivity.stickerPreviewView.setMinimumHeight(height);
		StickerStoreActivity.stickerPreviewView.requestLayout();
		StickerStoreActivity.stickerPreviewLayout.setVisibility(View.VISIBLE);
		StickerStoreActivity.listViewStickerSets.setVisibility(View.GONE);
	}
}
