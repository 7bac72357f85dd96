package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.Session;

class OpenStickerStoreClickListener implements OnClickListener {
	final MessagesActivity activity;
	OpenStickerStoreClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(android.view.View v) {
		if (!Session.isAdvertMode()) {
			// Nothing happens in advert mode. Otherwise the sticker panel is closed before the
			// store opens.
			activity.setStickersVisible(false);
			Intent intent = new Intent(v.getContext(), StickerStoreActivity.class);
			activity.startActivity(intent);
		}
	}
}
