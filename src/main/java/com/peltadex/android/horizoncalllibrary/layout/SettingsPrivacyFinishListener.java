/*
 * Click handler that closes the privacy settings activity through finish on any tap, without
 * saving anything itself.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsPrivacyFinishListener implements OnClickListener
{
	final SettingsPrivacyActivity activity;
	
	SettingsPrivacyFinishListener(SettingsPrivacyActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
