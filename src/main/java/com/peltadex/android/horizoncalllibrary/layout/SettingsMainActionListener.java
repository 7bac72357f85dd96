/*
 * Click handler that hands any tap on its view to the settings activity's synchronize method,
 * ignoring which view fired it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsMainActionListener implements OnClickListener
{
	final SettingsMainActivity activity;
	
	SettingsMainActionListener(SettingsMainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		activity.synchronize();
	}
}
