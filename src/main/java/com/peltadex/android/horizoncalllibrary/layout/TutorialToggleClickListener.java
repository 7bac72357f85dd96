/*
 * Marks the main tutorial and the gift centre tutorial as seen when the activity's tutorial toggle
 * is checked, and as unseen when it is cleared.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

class TutorialToggleClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	TutorialToggleClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v) 
	{
		// Both flags are written together in each branch, so this listener never leaves the two
		// tutorials with different seen states.
		if (activity.tutorialToggle.isChecked()) 
		{  
			SettingsStore.setBooleanByKey(Setting.HasSeenMainTutorial,true);
			SettingsStore.setBooleanByKey(Setting.HasSeenGiftCentreTutorial,true);
		}
		else 
		{ 
			SettingsStore.setBooleanByKey(Setting.HasSeenMainTutorial,false);
			SettingsStore.setBooleanByKey(Setting.HasSeenGiftCentreTutorial,false);
		} 
	}
}
