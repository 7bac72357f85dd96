/*
 * Saves the main settings toggles into the settings store, telling them apart by the button's view
 * id; an id that matches none of the three branches is ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

class SettingsMainToggleListener implements OnCheckedChangeListener
{
	final SettingsMainActivity activity;
	
	SettingsMainToggleListener(SettingsMainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton toggleButton, boolean checked)
	{
		int id = toggleButton.getId();
		
		if (id == ViewIds.toggleButtonHideKeyboardOnSendMessage)
		{
			SettingsStore.setBooleanByKey(Setting.HideKeyboardOnSendMessage, checked);
		}
		
		else if (id == ViewIds.toggleButtonShowSponsors)
		{
			SettingsStore.setBooleanByKey(Setting.ShowSponsorOffers, checked);
		}
		else if (id == ViewIds.toggleButtonShowTutorial)
		{
			// The tutorial toggle is stored inverted: checking it marks all three tutorials as
			// unseen, so a checked value of true writes false to each seen flag.
			SettingsStore.setBooleanByKey(Setting.HasSeenMainTutorial, !checked);
			SettingsStore.setBooleanByKey(Setting.HasSeenGiftCentreTutorial, !checked);
			SettingsStore.setBooleanByKey(Setting.HasSeenSecureMessagingTutorial, !checked);
		}
	}
}
