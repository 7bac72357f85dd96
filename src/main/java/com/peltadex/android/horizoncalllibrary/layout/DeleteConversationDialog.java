/*
 * Confirmation dialog for deleting a conversation. Its overridden cancelDialog has the
 * MessagesActivity delete the conversation first, then runs the base dialog's handling and returns
 * its result.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialog.CancelDialog;

public class DeleteConversationDialog extends CancelDialog {

    final MessagesActivity activity;

    public DeleteConversationDialog(final MessagesActivity activity, Activity contactsActivity, String title, String message) {

        // The dialog is built on contactsActivity, while the deletion goes to the MessagesActivity
        // passed in.
        super(contactsActivity, title, message);

        this.activity = activity;

        // The OK button is labelled with MessagesActivity.textDelete.
        okButton.setText(MessagesActivity.textDelete);
    }

    @Override
    public boolean cancelDialog() {

        activity.deleteConversation();

        return super.cancelDialog();
    }
}
