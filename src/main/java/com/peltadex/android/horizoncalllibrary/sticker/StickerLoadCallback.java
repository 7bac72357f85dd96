/*
 * Runnable that StickerLoader posts to the UI thread after a sticker loads, to refresh the
 * conversation view.
 */
package com.peltadex.android.horizoncalllibrary.sticker;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class StickerLoadCallback implements Runnable {

	final StickerLoader loader;

	StickerLoadCallback(StickerLoader loader){
		this.loader = loader;
	}
	
	@Override
	public void run() {
		MessagesActivity.refreshConversation();
	}

}
