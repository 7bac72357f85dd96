/*
 * Click handler for a cancel-search button, built for either the dialpad or the conversations
 * list; whichever field is non-null chooses the static toggle that runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CancelSearchClickListener implements View.OnClickListener 
{
	final MessageConversationsFragment _caller;

	final DialpadFragment dialpad;
	
	CancelSearchClickListener(final MessageConversationsFragment caller)
	{
		_caller=caller;
		dialpad=null;
	}

	CancelSearchClickListener(final DialpadFragment dialpad)
	{
		_caller=null;
		this.dialpad=dialpad;
	}
	
	@Override
	public void onClick(View v) 
	{
		if (dialpad != null)
		{
			// The dialpad's cancel closes its search row.
			DialpadFragment.toggleFilter();
			return;
		}
		// Clearing the text comes before the toggle, which closes the search row.
		MessageConversationsFragment.filterEditText.setText("");
		MessageConversationsFragment.toggleSearch();
	}
}
