/*
 * Confirmation dialog titled with the disable-security text, whose cancelDialog turns the
 * conversation's private mode off. In order, it marks the messages screen inactive, deletes the
 * group messages, clears the private flag and the cached values for the current user ext, sends a
 * typing status of false, and reloads the conversation before the base handling runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.dialog.CancelDialog;

public class LogoutTask extends CancelDialog {

    final MessagesActivity activity;

    public LogoutTask(final MessagesActivity activity, Activity activity1) {

        super(activity1, MessagesActivity.disableSecurityText, MessagesActivity.disableSecurityConfirm);

        this.activity = activity;
    }

    @Override
    public boolean cancelDialog() {

        MessagesActivity.setActive(false);

        Session.deleteGroupMessages(MessagesActivity.getUserext());
        Session.setConversationPrivate(MessagesActivity.getUserext(), false);
        Session.clearCachedValues(MessagesActivity.getUserext());

        // The second argument is true only when the user ext is non-empty.
        activity.sendTypingStatus(false, StringUtils.isNotEmpty(MessagesActivity.getUserext()));

        MessagesActivity.refreshConversation();
        return super.cancelDialog();
    }
}
