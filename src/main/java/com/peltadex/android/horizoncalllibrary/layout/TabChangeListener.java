/*
 * Routes each tab change to the matching MainActivity select method by tab tag, then shows a
 * no-internet notice if no network is available.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.TabHost;

import com.peltadex.android.horizoncalllibrary.Session;

class TabChangeListener implements TabHost.OnTabChangeListener
{
	final MainActivity activity;
	
	TabChangeListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onTabChanged(String tabId) 
	{
		// Tags match case-insensitively; an unknown tag selects nothing but still reaches the
		// network check below.
		if(tabId.equalsIgnoreCase("RecentsFragmentTag"))
		{
			activity.selectRecentsTab();
		}
		else if(tabId.equalsIgnoreCase("ConversationsFragmentTag"))
		{
			activity.selectConversationsTab();
		}
		else if(tabId.equalsIgnoreCase("ContactsFragmentTag"))
		{
			activity.selectContactsTab();
		}
		else if(tabId.equalsIgnoreCase("SettingsFragmentTag"))
		{
			activity.selectSettingsTab();
		}
		else if(tabId.equalsIgnoreCase("BrowserFragmentTag"))
		{
			activity.selectTravelTab();
		}
		
		// The notice appears on every tab change while offline, not just the first.
		if(!Session.isNetworkAvailable())
		{
			MainActivity.showInformation(MainActivity.noInternetText);
		}
	}

}
