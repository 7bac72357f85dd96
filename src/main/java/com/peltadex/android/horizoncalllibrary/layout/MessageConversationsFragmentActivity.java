package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

/**
 * The conversation list on a screen of its own (MainActivity.openConversations); its layout holds
 * a MessageConversationsFragment.
 */
public class MessageConversationsFragmentActivity extends BaseActivity
{
	{
		activityCode = "C1";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.message_conversations_two_panes);
	}
}
