package com.peltadex.android.horizoncalllibrary.support;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a group member row (group row) and of its options row (child row).
 */
class MemberViewHolder
{
	final GroupMembersAdapter adapter;

	LinearLayout rowLayout;
	TextView idText;
	TextView displayNameText;
	TextView phoneNumberText;
	ImageView contactImage;
	ImageView statusImage;

	Button callButton;
	Button messageButton;
	Button deleteButton;
	Button toggleAdminButton;

	MemberViewHolder(GroupMembersAdapter adapter)
	{
		this.adapter = adapter;
	}
}
