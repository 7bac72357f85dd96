package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * With no recent calls, tapping the empty panel brings the keypad up.
 */
class NoRecentsClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	NoRecentsClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		DialpadFragment.showKeypad();
	}
}
