/*
 * Click handler that loads the sticker tabs, then toggles the sticker panel on the visibility of
 * the stickers layout unless in advert mode.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.Session;

class StickersToggleClickListener implements OnClickListener {
	final MessagesActivity activity;
	StickersToggleClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		// Runs on every click, advert mode included, before any visibility change.
		activity.loadStickerTabs();
		if (!Session.isAdvertMode()) {
			if (MessagesActivity.stickersMenuLayout.getVisibility() == View.VISIBLE) {
					activity.setStickersVisible(false);
			} else {
					activity.setStickersVisible(true);
			}
		}
	}
}
