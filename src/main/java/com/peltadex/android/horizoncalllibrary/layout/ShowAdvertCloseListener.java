/*
 * Click handler that, only while the activity's clickEnabled flag is set, opens the current advert
 * by its id and URL and then closes the activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ShowAdvertCloseListener implements OnClickListener
{
	final ShowAdvertActivity activity;

	ShowAdvertCloseListener(ShowAdvertActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		if (activity.clickEnabled)
		{
			activity.openAdvert(activity.advertId, activity.advertUrl);
			activity.finish();
		}
	}
}
