/*
 * Click handler that forwards taps to the settings activity's ShowPrivacySettings, passing the
 * tapped view through unchanged.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsMainPrivacyClickListener implements OnClickListener
{
	final SettingsMainActivity activity;
	
	SettingsMainPrivacyClickListener(SettingsMainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		activity.ShowPrivacySettings(view);
	}
}
