/*
 * Runs on the UI thread after sticker sets load, refreshing the store screen and then the
 * conversation view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class StickerSetsLoadRunnable implements Runnable
{
	final StickerSetsLoadTask task;
	
	StickerSetsLoadRunnable(StickerSetsLoadTask task)
	{
		this.task = task;
	}
	
	@Override
	public void run()
	{		
		task.stickerActivity.refresh();
		MessagesActivity.refreshConversation();
	}
}
