package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * The show-keypad tab shows or hides the keypad.
 */
class ShowKeypadClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	ShowKeypadClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		DialpadFragment.toggleKeypadVisibility();
	}
}
