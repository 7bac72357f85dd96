package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * Runs on the UI thread: shows value on the badge of tab tabId, or hides the badge for 0 or less.
 * Does nothing while the tab does not exist.
 */
class TabBadgeUpdater implements Runnable
{
	final int tabId;
	final int value;

	TabBadgeUpdater(int tabId, int value)
	{
		this.tabId = tabId;
		this.value = value;
	}

	@Override
	public void run()
	{
		if (MainActivity.tabHost == null || MainActivity.tabHost.getTabWidget() == null)
			return;
		View tab = MainActivity.tabHost.getTabWidget().getChildAt(tabId);
		if (tab == null)
			return;
		TextView badge = (TextView) tab.findViewById(ViewIds.textViewBadge);
		if (value > 0)
		{
			badge.setText(String.valueOf(value));
			badge.setVisibility(View.VISIBLE);
		}
		else
		{
			badge.setVisibility(View.GONE);
		}
	}
}
