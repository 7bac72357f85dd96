/*
 * Holds one advert row's details, captured when the listener is built, and hands them to
 * AdvertActivity on a click. Any advert playing in a row is stopped first. A null largeImage then
 * goes to showAdvert with the full set of fields, while a non-null one goes to showLargeAdvert
 * with only the subset that call takes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the row's advert for the sponsored call: a picture advert full screen (this screen then
 * closes), a sound advert in the playback dialog.
 */
class AdvertBannerClickListener implements View.OnClickListener
{
	final AdvertAdapter adapter;
	/**
	 * Picks the branch in onClick: null goes to showAdvert, anything else to showLargeAdvert.
	 */
	final String largeImage;
	final int id;
	final long advertId;
	final int direction;
	final boolean isNew;
	final int status;
	final String reference;
	final String reference2;
	final String message;
	final int duration;
	final int totalBalance;
	final int currentBalance;
	final String banner;
	final String expirationDate;

	AdvertBannerClickListener(AdvertAdapter adapter, String largeImage, int id, long advertId, int direction,
			boolean isNew, int status, String reference, String reference2, String message, int duration,
			int totalBalance, int currentBalance, String banner, String expirationDate)
	{
		this.adapter = adapter;
		this.largeImage = largeImage;
		this.id = id;
		this.advertId = advertId;
		this.direction = direction;
		this.isNew = isNew;
		this.status = status;
		this.reference = reference;
		this.reference2 = reference2;
		this.message = message;
		this.duration = duration;
		this.totalBalance = totalBalance;
		this.currentBalance = currentBalance;
		this.banner = banner;
		this.expirationDate = expirationDate;
	}

	@Override
	public void onClick(View v)
	{
		// Row playback stops before either screen opens, so a row advert does not keep playing
		// under the advert shown next.
		AdvertActivity.stopRowPlayback();
		if (largeImage == null)
		{
			AdvertActivity.showAdvert(adapter.activity, id, advertId, direction, isNew, status, reference, reference2,
					message, duration, totalBalance, currentBalance, banner, expirationDate);
		}
		else
		{
			AdvertActivity.showLargeAdvert(adapter.activity, id, advertId, totalBalance, currentBalance, largeImage,
					expirationDate);
			// Only this branch finishes the adapter's activity; the showAdvert branch leaves it
			// open.
			adapter.activity.finish();
		}
	}
}
