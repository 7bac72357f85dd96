package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

/**
 * Finds the current location for the conversation screen. A fix (result 1) becomes a location
 * message to the open conversation; with upload false it is only stored, not sent.
 */
public class LocationTask extends com.peltadex.android.horizoncalllibrary.call.LocationTask
{
	final MessagesActivity messagesActivity;
	final boolean upload;

	public LocationTask(MessagesActivity messagesActivity, Activity activity, boolean upload)
	{
		super(activity);
		this.messagesActivity = messagesActivity;
		this.upload = upload;
	}

	@Override
	protected void showResult(Integer result)
	{
		super.showResult(result);

		// 1 also ends a cancelled search; only a stored fix has coordinates.
		if (result == 1 && latitude != 0 && longitude != 0)
		{
			messagesActivity.sendLocation(latitude, longitude, (int) accuracy, DateFormatter.localize(StringResources.locationTitle), upload);
		}
	}
}
