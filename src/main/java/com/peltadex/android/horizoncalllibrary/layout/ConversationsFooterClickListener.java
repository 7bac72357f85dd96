/*
 * Click handler for the conversations footer. Full builds switch to tab index 1, while SMS-only
 * builds open the quick message screen with no preset recipient.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class ConversationsFooterClickListener implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	ConversationsFooterClickListener(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	
	public void onClick(View v)
	{
		if (!Session.isSmsOnlyApp)
			MainActivity.selectTab(1);
		else
			MainActivity.openQuickMessage((String)null);
	}
}
