package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RefreshClickListener3 implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	RefreshClickListener3(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	
	public void onClick(View v)
	{
		// showOptions runs before the owning fragment deletes the conversations.
		MessageConversationsFragment.showOptions();
		owner.deleteConversations();
	}
}
