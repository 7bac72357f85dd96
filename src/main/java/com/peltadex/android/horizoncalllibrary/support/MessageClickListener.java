package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

/**
 * The message button of a group member: opens the conversation with that member.
 */
class MessageClickListener implements View.OnClickListener
{
	final GroupMembersAdapter adapter;
	final View view;
	final String number;

	MessageClickListener(GroupMembersAdapter adapter, View view, String number)
	{
		this.adapter = adapter;
		this.view = view;
		this.number = number;
	}

	@Override
	public void onClick(View v)
	{
		// Collapses the options row, as the other member buttons do.
		View groupView = (View) view.getParent();
		groupView.setVisibility(View.GONE);

		// Same rule as the call button: a bare userext gets a "+".
		String address = number;
		if (!number.startsWith("#") && !number.startsWith("+") && !number.startsWith("00"))
		{
			address = "+" + address;
		}
		MessagesActivity.setGroupMenuVisible(false);
		MainActivity.openMessages(address, ActionType.MESSAGE, null, null);
	}
}
