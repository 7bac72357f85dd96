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
		if(tabId.equalsIgnoreCase("RecentsFragmentTag"))
		{
			activity.showRecents();
		}
		else if(tabId.equalsIgnoreCase("ConversationsFragmentTag"))
		{
			activity.showConversations();
		}
		else if(tabId.equalsIgnoreCase("ContactsFragmentTag"))
		{
			activity.showContacts();
		}
		else if(tabId.equalsIgnoreCase("SettingsFragmentTag"))
		{
			activity.showSettings();
		}
		else if(tabId.equalsIgnoreCase("BrowserFragmentTag"))
		{
			activity.showBrowser();
		}
		
		if(!Session.isNetworkAvailable())
		{
			MainActivity.onNetworkUnavailable();
		}
	}

}
