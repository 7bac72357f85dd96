/*
 * Click handler that toggles search mode on the conversations screen and then toggles its options
 * panel.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ResetAllClickListener implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	ResetAllClickListener(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	
	public void onClick(View v)
	{
		MessageConversationsFragment.toggleSearch();
		MessageConversationsFragment.showOptions();
	}
}
