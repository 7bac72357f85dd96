package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Holding delete clears the whole number and goes back to the recent calls.
 */
class DeleteLongClickListener implements View.OnLongClickListener
{
	final DialpadFragment fragment;

	DeleteLongClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View v)
	{
		DialpadFragment.contactFilter.setFilterText("");
		DialpadFragment.showRecents();
		return true;
	}
}
