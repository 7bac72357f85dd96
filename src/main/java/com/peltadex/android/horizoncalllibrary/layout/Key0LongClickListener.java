/*
 * Long-press handler for the dialpad's 0 key.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Holding 0 types the international prefix '+'.
 */
class Key0LongClickListener implements View.OnLongClickListener
{
	final DialpadFragment fragment;

	Key0LongClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View v)
	{
		fragment.onKeyPressed('+');
		// Consuming the long press stops the normal click, so no '0' is typed as well.
		return true;
	}
}
