/*
 * Click handler that ends the recording settings activity with finish on any tap, the same action
 * the back control takes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsRecordingFinishListener implements OnClickListener
{
	final SettingsRecordingActivity activity;
	
	SettingsRecordingFinishListener(SettingsRecordingActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
