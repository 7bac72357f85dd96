package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

/**
 * Shown when the typed number matches no contact: starts a conversation with that number.
 */
class StartConversationClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	StartConversationClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		MainActivity.openMessages(fragment.getActivity(), DialpadFragment.contactFilter.getFilterText(), ActionType.MESSAGE, null, null);
	}
}
