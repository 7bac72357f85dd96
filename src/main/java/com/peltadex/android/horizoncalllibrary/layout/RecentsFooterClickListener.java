package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Tapping below the last recent call brings the keypad up.
 */
class RecentsFooterClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	RecentsFooterClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		DialpadFragment.showKeypad();
	}
}
