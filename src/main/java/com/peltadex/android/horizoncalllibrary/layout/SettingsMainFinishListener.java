/*
 * Click handler that closes the main settings activity by calling its finish method on any tap of
 * the attached view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsMainFinishListener implements OnClickListener
{
	final SettingsMainActivity activity;
	
	SettingsMainFinishListener(SettingsMainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
