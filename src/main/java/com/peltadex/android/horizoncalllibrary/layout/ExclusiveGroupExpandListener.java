/*
 * Makes group expansion exclusive: expanding a group collapses the one remembered from the
 * previous expand.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.ExpandableListView;

class ExclusiveGroupExpandListener implements ExpandableListView.OnGroupExpandListener
{
	final MessageConversationsFragment owner;
	int expandedGroup;
	
	ExclusiveGroupExpandListener(MessageConversationsFragment screen)
	{
		owner = screen;
		// -1 means no group has been expanded yet.
		expandedGroup = -1;
	}
	
	public void onGroupExpand(int groupPosition)
	{
		// Re-expanding the same position skips the collapse so that the group stays open.
		if (expandedGroup != groupPosition)
			MessageConversationsFragment.conversationList.collapseGroup(expandedGroup);
		expandedGroup = groupPosition;
	}
}
