/*
 * Writes the SMS capture toggle to the settings store on each check change, storing the checked
 * state unchanged, so checked means the capture flag is true.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

class SettingsPrivacySmsListener implements OnCheckedChangeListener
{
	final SettingsPrivacyActivity activity;
	
	SettingsPrivacySmsListener(SettingsPrivacyActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton toggleButton, boolean checked)
	{
		SettingsStore.setBooleanByKey(Setting.CaptureSMS, checked);
	}
}
