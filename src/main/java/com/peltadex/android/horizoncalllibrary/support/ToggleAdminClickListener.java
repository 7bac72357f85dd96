package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The toggle-admin button of a group member: an admin loses the role, anyone else gets it.
 */
class ToggleAdminClickListener implements View.OnClickListener
{
	final GroupMembersAdapter adapter;
	final View view;
	final GroupMember member;

	ToggleAdminClickListener(GroupMembersAdapter adapter, View view, GroupMember member)
	{
		this.adapter = adapter;
		this.view = view;
		this.member = member;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onClick(View v)
	{
		View groupView = (View) view.getParent();
		groupView.setVisibility(View.GONE);
		List selectedVSims = new ArrayList();
		// The member number must be plain decimal, as for RemoveClickListener.
		selectedVSims.add(Long.valueOf(member.getNumber()));
		MessagesActivity.setGroupMenuVisible(false);
		if (member.isAdmin())
		{
			adapter.demoteAdmin(selectedVSims, MessagesActivity.groupNumber);
		}
		else
		{
			adapter.makeAdmin(selectedVSims, MessagesActivity.groupNumber);
		}
	}
}
