/*
 * Click handler that toggles the options panel first and then asks the owning fragment to delete
 * conversations.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DeleteConversationsClickListener implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	DeleteConversationsClickListener(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	
	public void onClick(View v)
	{
		MessageConversationsFragment.showOptions();
		owner.deleteConversations();
	}
}
