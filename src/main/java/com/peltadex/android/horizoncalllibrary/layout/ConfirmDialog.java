/*
 * Confirmation dialog for deleting all chats: the fragment's delete text replaces the given
 * message. Confirming through cancelDialog wipes every chat before closing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.dialog.CancelDialog;

public class ConfirmDialog extends CancelDialog
{
	public ConfirmDialog(Activity activity, String title, String message)
	{
		super(activity, title, message);
		messageView.setText(MessageConversationsFragment.deleteText);
	}
	
	@Override
	public boolean cancelDialog()
	{
		// Chats are deleted first, then the list is reloaded and the options panel toggled, all
		// before the base class closes the dialog.
		Session.deleteAllChats();
		MessageConversationsFragment.refreshConversations();
		MessageConversationsFragment.showOptions();
		return super.cancelDialog();
	}
}
