/*
 * Handles a member row's remove button. It hides the row's parent and picks a member other than
 * the current user as a possible new owner. It then passes the member's number to
 * removeGroupMember, which treats it as a leave when it is the user's own.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

import java.util.ArrayList;
import java.util.List;

class RemoveClickListener implements View.OnClickListener {
    final GroupMembersAdapter adapter;
    final GroupMember member;
    final View view;

    RemoveClickListener(GroupMembersAdapter adapter, View view, GroupMember member) {
        this.adapter = adapter;
        this.view = view;
        this.member = member;
    }

    public void onClick(View v) {
        View groupView = (View) view.getParent();
        groupView.setVisibility(View.GONE);
        List selectedVSims = new ArrayList();
        // Long.valueOf throws on a non-numeric member number, and nothing in this method catches
        // it.
        selectedVSims.add(Long.valueOf(member.getNumber()));
        long myVsim = SettingsStore.getLong(Setting.UserExt);
        // First member other than the current user, used as the new owner when an admin leaves
        long otherVsim = 0;
        // Each Long unboxes for the comparison with myVsim. If every member is the user, otherVsim
        // stays 0.
        for (int i = 0; i < adapter.members.size(); i++) {
            if (Long.valueOf(((GroupMember) adapter.members.get(i)).getNumber()) != myVsim) {
                otherVsim = Long.valueOf(((GroupMember) adapter.members.get(i)).getNumber());
                break;
            }
        }
        // With no known current member nothing is removed, but the menu below is still hidden.
        if (adapter.currentMember != null) {
            adapter.removeGroupMember(selectedVSims, MessagesActivity.groupNumber, adapter.currentMember.isAdmin(), otherVsim);
        }

        MessagesActivity.setGroupMenuVisible(false);
    }
}
