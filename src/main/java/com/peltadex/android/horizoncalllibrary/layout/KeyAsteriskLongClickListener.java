/*
 * Long-press handler for the dialpad's asterisk key.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Holding * types a pause (',').
 */
class KeyAsteriskLongClickListener implements View.OnLongClickListener
{
	final DialpadFragment fragment;

	KeyAsteriskLongClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View v)
	{
		fragment.onKeyPressed(',');
		// Consuming the long press stops the normal click, so no '*' is typed as well.
		return true;
	}
}
