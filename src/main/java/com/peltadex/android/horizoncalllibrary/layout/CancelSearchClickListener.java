package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * The text is cleared first so SearchTextWatcher sees an empty filter. toggleSearch flips
 * visibility, so this hides the search row only while it is showing.
 */
class CancelSearchClickListener implements View.OnClickListener 
{
	final MessageConversationsFragment _caller;
	
	CancelSearchClickListener(final MessageConversationsFragment caller)
	{
		_caller=caller;
	}
	
	@Override
	public void onClick(View v) 
	{
		MessageConversationsFragment.filterEditText.setText("");
		MessageConversationsFragment.toggleSearch();
	}
}
