/*
 * Forwards each click to DialpadFragment.refreshSearch; the clicked view is not used and nothing
 * else happens here.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Removes the last typed character.
 */
class DeleteClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	DeleteClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.refreshSearch();
	}
}
