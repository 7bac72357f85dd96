package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListAdapter;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.call.GroupMembershipTask;

class TogglePanelExpandClickListener implements OnClickListener {
	final MessagesActivity activity;
	TogglePanelExpandClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		// Closing hides the menu and the invite button and detaches the adapter. Opening rebuilds
		// the list through loadGroupMembers.
		if (MessagesActivity.groupMenuLayout.getVisibility() == View.VISIBLE) {
			MessagesActivity.groupMenuLayout.setVisibility(View.GONE);
			MessagesActivity.inviteToGroupButton.setVisibility(View.GONE);
			MessagesActivity.groupMembersList.setAdapter((ExpandableListAdapter)null);
		} else {
			String permissionNames = Session.getPermissionsByPrettyName(MessagesActivity.groupName);
			// The membership check runs only when this conversation has no permission names.
			// groupNumber must parse as a long, or valueOf throws NumberFormatException.
			if (StringUtils.isEmpty(permissionNames)) {
				GroupMembershipTask gm = new GroupMembershipTask(activity, Long.valueOf(MessagesActivity.groupNumber).longValue(), MessagesActivity.groupName);
				gm.executeTask(new String[0]);
			}
			
			// Members are loaded before the menu becomes visible.
			activity.loadGroupMembers(MessagesActivity.inviteToGroupButton, MessagesActivity.inviteToGroupLabel);
			MessagesActivity.groupMenuLayout.setVisibility(View.VISIBLE);
		}
	}
}
