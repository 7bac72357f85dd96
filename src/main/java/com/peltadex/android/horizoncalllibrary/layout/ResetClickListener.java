/*
 * Click handler that toggles the options panel, then has the owning fragment reset its state and
 * refresh.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ResetClickListener implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	ResetClickListener(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	
	public void onClick(View v)
	{
		MessageConversationsFragment.showOptions();
		owner.resetAndRefresh();
	}
}
