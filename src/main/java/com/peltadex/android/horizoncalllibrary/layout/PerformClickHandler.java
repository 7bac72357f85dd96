/*
 * On any message, simulates a tap on RegisterCodeFragment's static next button.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class PerformClickHandler extends Handler 
{		
	public void handleMessage(Message msg) 
	{
		RegisterCodeFragment.nextButton.performClick();												
	}
}
