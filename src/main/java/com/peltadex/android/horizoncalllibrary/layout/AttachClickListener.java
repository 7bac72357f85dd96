/*
 * Click handler for the attach control that switches the main screen to tab index 1 on every
 * click.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AttachClickListener implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	AttachClickListener(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	@Override
	public void onClick(View v) {
		MainActivity.selectTab(1);
	}
}
