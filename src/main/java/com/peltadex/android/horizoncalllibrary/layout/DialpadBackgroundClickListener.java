package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A tap on the dialpad's background dismisses the soft keyboard.
 */
class DialpadBackgroundClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	DialpadBackgroundClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		DialpadFragment.hideKeyboard();
	}
}
