/*
 * Click handler for the recording settings back control that ends the activity with finish on any
 * tap.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsRecordingBackListener implements OnClickListener
{
	final SettingsRecordingActivity activity;
	
	SettingsRecordingBackListener(SettingsRecordingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
