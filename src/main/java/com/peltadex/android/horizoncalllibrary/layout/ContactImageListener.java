package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * A tap on the contact picture opens the contact header's menu (call, add to contacts, search,
 * delete messages), which onCreateContextMenu builds for the header.
 */
class ContactImageListener implements OnClickListener
{
	final MessagesActivity activity;

	ContactImageListener(MessagesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.registerForContextMenu(MessagesActivity.contactInfoLayout);
		activity.openContextMenu(MessagesActivity.contactInfoLayout);
	}
}
