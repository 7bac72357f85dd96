/*
 * Touch handler for the dialpad tab: when the finger lifts while tab 0 is current, it toggles the
 * keypad, records the new state in MainActivity.dialpadHidden and swaps the tab icon.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.ViewIds;

class DialpadTabTouchListener implements View.OnTouchListener
{
	final MainActivity activity;
	
	DialpadTabTouchListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Acting only on ACTION_UP makes one tap toggle once, rather than on both press and
		// release.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(MainActivity.tabHost.getCurrentTab() == 0)
			{
				DialpadFragment.toggleKeypadVisibility();
				if(DialpadFragment.isKeypadHidden() == true)
				{
					MainActivity.dialpadHidden = true;
					MainActivity.tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView).setBackground(MainActivity.restoreDialpadIcon);
				}
				else
				{
					MainActivity.dialpadHidden = false;
					MainActivity.tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView).setBackground(MainActivity.minimizeDialpadIcon);
				}
			}
		}
		// Returning false leaves the event unconsumed, so the view's other touch and click
		// handling still receives it.
		return false;
	}

}
