/*
 * Click handler that toggles the conversations screen's options panel on every click, whatever
 * view was clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	ToggleClickListener(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	
	public void onClick(View v)
	{
		MessageConversationsFragment.toggleOptions();
	}
}
