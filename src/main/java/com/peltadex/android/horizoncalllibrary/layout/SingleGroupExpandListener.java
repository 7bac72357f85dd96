/*
 * Group expand listener that collapses the group expanded before when a different group opens,
 * recording each expanded position in expandedGroup.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.ExpandableListView.OnGroupExpandListener;

final class SingleGroupExpandListener implements OnGroupExpandListener {
	/**
	 * -1 means no group has been expanded through this listener yet.
	 */
	int expandedGroup = -1;
	
	@Override
	public void onGroupExpand(int groupPosition) {
		if (expandedGroup != groupPosition) {
			MessagesActivity.groupMembersList.collapseGroup(expandedGroup);
		}
		expandedGroup = groupPosition;
	}
}
