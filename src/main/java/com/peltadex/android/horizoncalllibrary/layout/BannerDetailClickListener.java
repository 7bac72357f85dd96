/*
 * Captures a gift centre row view and its advert details at build time and branches on largeImage
 * when clicked. A non-null largeImage goes to the adapter's startShowAdvertActivity with only the
 * fields that call takes. A null one goes to playIfPermitted with the full set.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * The banner of a gift centre row: a picture advert opens full screen, a sound advert plays.
 */
class BannerDetailClickListener implements View.OnClickListener
{
	final AdvertCursorAdapter adapter;
	/**
	 * Handed to playIfPermitted, so the stored row is passed there rather than the clicked banner
	 * view.
	 */
	final View row;
	final int messageId;
	final long advertId;
	final int type;
	final int status;
	final int direction;
	final boolean isNew;
	final String phone;
	final int totalBalance;
	final int currentBalance;
	final String largeImage;
	final String expirationDate;

	BannerDetailClickListener(AdvertCursorAdapter adapter, View row, int messageId, long advertId, int type, int status,
			int direction, boolean isNew, String phone, int totalBalance, int currentBalance, String largeImage,
			String expirationDate)
	{
		this.adapter = adapter;
		this.row = row;
		this.messageId = messageId;
		this.advertId = advertId;
		this.type = type;
		this.status = status;
		this.direction = direction;
		this.isNew = isNew;
		this.phone = phone;
		this.totalBalance = totalBalance;
		this.currentBalance = currentBalance;
		this.largeImage = largeImage;
		this.expirationDate = expirationDate;
	}

	@Override
	public void onClick(View v)
	{
		if (largeImage != null)
		{
			adapter.startShowAdvertActivity(messageId, advertId, totalBalance, currentBalance, expirationDate, largeImage);
		}
		else
		{
			// largeImage is always null on this path.
			adapter.playIfPermitted(row, messageId, advertId, type, status, direction, isNew, phone, totalBalance,
					currentBalance, expirationDate, largeImage);
		}
	}
}
