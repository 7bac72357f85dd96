/*
 * Click handler for the dialpad tab: when tab 0 is already current, a click toggles the keypad and
 * swaps the tab icon to match the new state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.ViewIds;

class DialpadTabClickListener implements View.OnClickListener
{
	final MainActivity activity;
	
	DialpadTabClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		
		// Clicks while any other tab is current do nothing here.
		if(MainActivity.tabHost.getCurrentTab() == 0)
		{
			DialpadFragment.toggleKeypadVisibility();
			// A hidden keypad gets the restore icon and a visible keypad gets the minimize icon,
			// so the icon always offers the opposite action.
			if(DialpadFragment.isKeypadHidden() == true)
			{
				MainActivity.tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView).setBackground(MainActivity.restoreDialpadIcon);
			}
			else
			{
				MainActivity.tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView).setBackground(MainActivity.minimizeDialpadIcon);
			}
		}
	}

}
