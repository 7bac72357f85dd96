/*
 * Expands or collapses one group of the expandable conversation list when a view inside it is
 * clicked, reaching the list by climbing the view tree.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;

class GroupExpandClickListener implements View.OnClickListener {
	final MessageConversationsAdapter owner;
	final boolean collapsed;
	final int groupPosition;
	GroupExpandClickListener(MessageConversationsAdapter owner,
			boolean isCollapsed, int groupPosition) {
		this.owner = owner;
		this.collapsed = isCollapsed;
		this.groupPosition = groupPosition;
	}

	public void onClick(View v) {
		// the list view sits four levels above the clicked view
		PatchedExpandableListView parent = (PatchedExpandableListView) v.getParent()
		.getParent().getParent().getParent();
		// A false collapsed flag expands the group and true collapses it; the flag is final, so
		// changing the behaviour needs a new listener. This cast is not caught, unlike in the
		// long-click listener.
		if (!collapsed) {
			parent.expandGroup(groupPosition);
		} else {
			parent.collapseGroup(groupPosition);
		}
	}
}
