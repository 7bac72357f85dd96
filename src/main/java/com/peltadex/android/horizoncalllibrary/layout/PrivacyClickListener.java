package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * showOptions delegates to MainActivity.hideOptionsAnimated, so the options panel is put away before
 * the dialog opens.
 */
class PrivacyClickListener implements View.OnClickListener
{
	final MessageConversationsFragment _caller;
	
	PrivacyClickListener(final MessageConversationsFragment caller)
	{
		_caller=caller;
	}
	
	@Override
	public void onClick(View v) 
	{
		MessageConversationsFragment.showOptions();
		_caller.exportConversations();
	}

}
