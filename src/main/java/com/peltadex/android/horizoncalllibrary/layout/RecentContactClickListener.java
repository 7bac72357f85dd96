/*
 * Click listener for one recent-contact slot: it sends the chooser activity's extras through
 * QuickMessageSender to the number stored at its slot index, then finishes the chooser activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;

class RecentContactClickListener implements View.OnClickListener
{
	RecentContactClickListener(RecentContactsLoader chooser, int index) {
		this.chooser = chooser;
		this.index = index;
	}

	public void onClick(View v)
	{
		Bundle extras = chooser.activity.getExtrasBundle();
        QuickMessageSender msgSender = new QuickMessageSender(extras, (String) chooser.recentNumbers.get(index), chooser.activity);
        msgSender.send();            
        
		chooser.activity.finish();
    }
	
	final RecentContactsLoader chooser;
	final int index;
}
