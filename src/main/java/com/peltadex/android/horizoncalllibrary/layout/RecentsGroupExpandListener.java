package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.ExpandableListView;

/**
 * Keeps at most one recent call's options open: expanding one collapses the one open before.
 */
class RecentsGroupExpandListener implements ExpandableListView.OnGroupExpandListener
{
	int expandedGroup = -1;

	@Override
	public void onGroupExpand(int groupPosition)
	{
		if (expandedGroup != groupPosition)
		{
			DialpadFragment.recentsList.collapseGroup(expandedGroup);
		}
		expandedGroup = groupPosition;
	}
}
