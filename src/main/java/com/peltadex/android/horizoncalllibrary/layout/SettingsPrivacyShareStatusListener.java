/*
 * Saves the share-online-status toggle to the settings store on each change, writing the checked
 * state as is, so after a change the stored flag matches the switch.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

class SettingsPrivacyShareStatusListener implements OnCheckedChangeListener
{
	final SettingsPrivacyActivity activity;
	
	SettingsPrivacyShareStatusListener(SettingsPrivacyActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton toggleButton, boolean checked)
	{
		SettingsStore.setBooleanByKey(Setting.ShareOnlineStatus, checked);
	}
}
