/*
 * A tap on a sticker cell passes the sticker given at construction to the stored
 * MessagesActivity's sendSticker.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.sticker.Sticker;

/**
 * Sends the tapped sticker in the open conversation.
 */
class StickerGridClickListener implements View.OnClickListener
{
	/**
	 * Both fields are fixed when the listener is made, so each sticker cell needs its own
	 * listener.
	 */
	final MessagesActivity activity;
	final Sticker sticker;

	StickerGridClickListener(MessagesActivity activity, Sticker sticker)
	{
		this.activity = activity;
		this.sticker = sticker;
	}

	@Override
	public void onClick(View v)
	{
		activity.sendSticker(sticker);
	}
}
