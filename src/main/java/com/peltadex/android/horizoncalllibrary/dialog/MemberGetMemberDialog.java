/*
 * Confirmation dialog that asks whether to invite a member. Its cancelDialog takes one of two
 * paths depending on a setting. When member-get-member is enabled, it runs FriendlyNameCallable on
 * a new single-thread executor, waits for the answer and toasts it when it is not a number.
 * Otherwise it starts an InviteUserTask. Either way it then closes through the parent.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.call.InviteUserTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class MemberGetMemberDialog extends CancelDialog {
    private static final String TAG = MemberGetMemberDialog.class.getName();
    protected String memberId;
    protected Activity activity;

    public MemberGetMemberDialog(Activity activity, String title, String message, String memberId) {
        // The title and message arguments are ignored. The title is empty, and the message is the
        // invite prompt, then the member id, then a question mark.
        super(activity, "", StringResources.inviteMemberPrompt + " " + memberId + "?");
        this.activity = activity;
        this.memberId = memberId;
    }

    @Override
    protected View createView() {
        return super.createView();
    }

    @Override
    public boolean cancelDialog() {
        if (SettingsStore.getBoolean(Setting.MemberGetMemberEnabled)) {
            final ScheduledExecutorService es = Executors
                    .newSingleThreadScheduledExecutor();
            final FriendlyNameCallable callable = new FriendlyNameCallable(
                    this);
            final Future<String> future = es.submit(callable);

            try {
                // get() blocks the calling thread until the admin request finishes.
                String mtext = future.get();
                boolean alphanumeric = false;

                // An answer that parses as an int, such as 12345, is not shown. No Response and
                // other text are shown, and an empty answer fails the length check.
                try {
                    Integer.parseInt(mtext);
                } catch (final Exception e) {
                    alphanumeric = true;
                }

                if (mtext.length() > 0 && alphanumeric) {
                    final Toast toast = Toast.makeText(activity.getApplicationContext(),
                            mtext, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } catch (final ExecutionException e) {
                Session.logError(TAG, "Exception executing DbAdmin request. ", e);
            } catch (final InterruptedException e) {
                // Restores the interrupt flag; the dialog still closes below.
                Thread.currentThread().interrupt();
            } finally {
                // The executor is shut down on every path so its thread does not stay alive.
                es.shutdown();
            }
        } else {
            (new InviteUserTask(activity, memberId)).executeTask(new String[]{""});
        }

        return super.cancelDialog();
    }
}
