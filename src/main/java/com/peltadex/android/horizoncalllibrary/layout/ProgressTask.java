/*
 * Confirmation dialog whose cancelDialog clicks the group options button, shows a cancellable
 * please-wait ProgressDialog, sends that dialog as the message object to a MembersLoadHandler,
 * finishes the messages activity and returns the base result. The handler later processes the
 * member list and dismisses the ProgressDialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.dialog.CancelDialog;

public class ProgressTask extends CancelDialog {

    final MessagesActivity activity;

    /**
     * Bound to the main looper, so the message is handled later on the main thread rather than
     * inside cancelDialog.
     */
    final Handler handler = new MembersLoadHandler(this, Looper.getMainLooper());

    public ProgressTask(final MessagesActivity activity, Activity activity1, String title, String message) {

        super(activity1, title, message);

        this.activity = activity;
        this.setCancelable(true);
    }

    @Override
    public boolean cancelDialog() {

        MessagesActivity.groupOptionsButton.performClick();

        // Shown on MessagesActivity.instance, not on the activity this dialog was built with.
        final ProgressDialog progressDialog = ProgressDialog.show(MessagesActivity.instance, "", MessagesActivity.textPleaseWait);
        progressDialog.setCancelable(true);

        Message msg = Message.obtain();
        msg.obj = progressDialog;

        handler.sendMessage(msg);
        MessagesActivity.finishActivity();

        return super.cancelDialog();
    }
}
