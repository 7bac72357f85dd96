/*
 * Click handler that forwards taps to the settings activity's ShowCallSettings, passing the tapped
 * view through unchanged.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsMainCallClickListener implements OnClickListener
{
	final SettingsMainActivity activity;
	
	SettingsMainCallClickListener(SettingsMainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		activity.ShowCallSettings(view);
	}
}
