/*
 * Hides the soft keyboard as soon as the user starts dragging the recent calls list; a fling or
 * return to idle leaves it as it is.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.AbsListView;

/**
 * Scrolling the recent calls by touch dismisses the soft keyboard.
 */
class RecentsScrollListener implements AbsListView.OnScrollListener
{
	final DialpadFragment fragment;

	RecentsScrollListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
		{
			DialpadFragment.hideKeyboard();
		}
	}

	/**
	 * Scroll positions are not needed, since only the start of a touch scroll matters here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}
