/*
 * Handler that expects a ProgressDialog as its message object. It hides the group menu, then scans
 * MessagesActivity.groupMembers for the first member whose number differs from the user's own and
 * for the user's admin flag. It passes these to the group members adapter and finally dismisses
 * the dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.support.GroupMember;

import java.util.ArrayList;
import java.util.List;

class MembersLoadHandler extends Handler {

    final ProgressTask task;

    MembersLoadHandler(final ProgressTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        MessagesActivity.setGroupMenuVisible(false);

        // Holds only the user's own number, read from settings.
        List<Long> numbersToSkip = new ArrayList<Long>();
        numbersToSkip.add(SettingsStore.getLong(Setting.UserExt));
        long selfNumber = SettingsStore.getLong(Setting.UserExt);
        long numberToSkip = 0;
        boolean isAdmin = false;
        boolean found = false;
        boolean found2 = false;

        // Stops as soon as both facts are found. For example, with members [A, self as admin],
        // index 0 gives numberToSkip = A and index 1 gives isAdmin = true, then the loop breaks.
        // If the user is not listed, isAdmin stays false. If no other member exists, numberToSkip
        // stays 0.
        for (int i = 0; i < MessagesActivity.groupMembers.size(); i++) {
            if (!found
                    && Long.valueOf(((GroupMember) MessagesActivity.groupMembers.get(i)).getNumber()) != selfNumber) {
                numberToSkip = Long.valueOf(((GroupMember) MessagesActivity.groupMembers.get(i)).getNumber());
                found = true;
            }

            if (!found2
                    && Long.valueOf(((GroupMember) MessagesActivity.groupMembers.get(i)).getNumber()) == selfNumber) {
                isAdmin = ((GroupMember) MessagesActivity.groupMembers.get(i)).isAdmin();
                found2 = true;
            }

            if (found && found2)
                break;
        }

        // Without an adapter nothing is removed, but the dialog is still dismissed.
        if (MessagesActivity.groupMembersAdapter != null)
            MessagesActivity.groupMembersAdapter.removeGroupMember(numbersToSkip, MessagesActivity.groupNumber, isAdmin, numberToSkip);

        ((ProgressDialog) msg.obj).dismiss();
    }
}
