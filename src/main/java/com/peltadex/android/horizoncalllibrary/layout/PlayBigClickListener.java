package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Plays the gift centre row's advert (the large play button).
 */
class PlayBigClickListener implements View.OnClickListener
{
	final AdvertCursorAdapter adapter;
	final String phone;
	final int messageId;
	final long advertId;
	final int type;
	final int status;
	final int direction;
	final boolean isNew;
	final int totalBalance;
	final int currentBalance;
	final String largeImage;
	final String expirationDate;

	PlayBigClickListener(AdvertCursorAdapter adapter, String phone, int messageId, long advertId, int type, int status, int direction,
			boolean isNew, int totalBalance, int currentBalance, String largeImage, String expirationDate)
	{
		this.adapter = adapter;
		this.phone = phone;
		this.messageId = messageId;
		this.advertId = advertId;
		this.type = type;
		this.status = status;
		this.direction = direction;
		this.isNew = isNew;
		this.totalBalance = totalBalance;
		this.currentBalance = currentBalance;
		this.largeImage = largeImage;
		this.expirationDate = expirationDate;
	}

	@Override
	public void onClick(View v)
	{
		adapter.playIfPermitted(v, messageId, advertId, type, status, direction, isNew, phone, totalBalance, currentBalance,
				expirationDate, largeImage);
	}
}
