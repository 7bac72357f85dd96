/*
 * Click handler that empties the conversations screen's static search field, whatever view was
 * clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	ClearTextClickListener(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	
	public void onClick(View view)
	{
		MessageConversationsFragment.filterEditText.setText("");
	}
}
