/*
 * Saves a switch's new state to a boolean setting chosen by the switch's view id. Changes are
 * ignored while advert mode is on. A view id not listed here saves nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

class ToggleSettingsCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final MoreActivity activity;
	
	ToggleSettingsCheckedListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
    	// While advert mode is on, the switch can show a state that the stored setting does not
    	// have, because nothing is written.
    	if(Session.isAdvertMode())
    	{
    		return;
    	}

    	final int id = buttonView.getId();

    	// Each id maps to exactly one setting, and some names differ between view and setting. The
    	// typing switch stores SendTypingAndSeen, the sponsors switch stores ShowSponsorOffers,
    	// and the quality switch stores EnableAutomaticQualitySwitching.
    	if(id == ViewIds.toggleButtonHideKeyboardOnSendMessage)
    	{
    		SettingsStore.setBooleanByKey(Setting.HideKeyboardOnSendMessage,isChecked);		    		
    	}    				
    	else if(id == ViewIds.toggleButtonCaptureSMS)
    	{
    		SettingsStore.setBooleanByKey(Setting.CaptureSMS,isChecked);	
    	}
    	else if(id == ViewIds.toggleButtonShowSponsors)
    	{
    		SettingsStore.setBooleanByKey(Setting.ShowSponsorOffers,isChecked);	
    	}
    	else if(id == ViewIds.toggleButtonSendTypingStatus)
    	{
    		SettingsStore.setBooleanByKey(Setting.SendTypingAndSeen,isChecked);	
    	}
    	else if(id == ViewIds.toggleButtonShareOnlineStatus)
    	{
    		SettingsStore.setBooleanByKey(Setting.ShareOnlineStatus,isChecked);	
    	}
    	else if(id == ViewIds.toggleButtonAutoQualityAdjustment)
    	{
    		SettingsStore.setBooleanByKey(Setting.EnableAutomaticQualitySwitching,isChecked);	
    	}
	}
}
