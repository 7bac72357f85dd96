/*
 * Click handler that closes the advert activity with finish on any tap, without opening the
 * advert.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ShowAdvertFinishListener implements OnClickListener
{
	final ShowAdvertActivity activity;

	ShowAdvertFinishListener(ShowAdvertActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
