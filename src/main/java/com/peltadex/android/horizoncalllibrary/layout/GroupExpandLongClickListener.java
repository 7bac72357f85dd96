/*
 * Expands or collapses a conversation group on long click, treating the clicked view's direct
 * parent as the expandable list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;

class GroupExpandLongClickListener implements View.OnLongClickListener {

	final MessageConversationsAdapter owner;
	final boolean collapsed;
	final int groupPosition;
	GroupExpandLongClickListener(MessageConversationsAdapter owner, boolean isCollapsed, int groupPosition) {
		this.owner = owner;
		this.collapsed = isCollapsed;
		this.groupPosition = groupPosition;
	}

	public boolean onLongClick(View v) {
		// If the parent is not a PatchedExpandableListView, the cast fails and the error is logged
		// instead of crashing.
		try {
			PatchedExpandableListView parent = (PatchedExpandableListView) v
					.getParent();
			if (!collapsed) {
				parent.expandGroup(groupPosition);
			} else {
				parent.collapseGroup(groupPosition);
			}
		} catch (ClassCastException e) {
			Session.logError(MessageConversationsFragment.TAG,
					"Layout parent has changed", e);
		}
		// Returns true in every case, even after a failed cast, so the long click is consumed and
		// no normal click follows it.
		return true;
	}
}
