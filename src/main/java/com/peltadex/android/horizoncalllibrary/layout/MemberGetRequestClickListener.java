/*
 * Click handler for a dialog about one phone number. When the MemberGetMember setting is on, it
 * runs a MemberGetCallable on a new single-thread executor and shows the result in a toast.
 * Otherwise it starts an InviteUserTask for the number. Either way it then sets the message
 * status, refreshes the conversation and dismisses the dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.call.InviteUserTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

final class MemberGetRequestClickListener implements OnClickListener {
	final String phoneNumber;
	final long sessionId;
	final Dialog dialog;
	final MessagesActivity activity;
	MemberGetRequestClickListener(MessagesActivity activity, String phoneNumber2, long sessionId, Dialog dialog) {
		this.activity = activity;
		phoneNumber = phoneNumber2;
		this.sessionId = sessionId;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (SettingsStore.getBooleanByKey(Setting.MemberGetMemberEnabled)) {
			ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
			Callable<String> memberGetCallable = new MemberGetCallable(this);
			Future<String> memberCreate = executor.submit(memberGetCallable);
			try {
				// get() waits for the admin request to finish, so onClick does not return until
				// the response or a failure arrives.
				String result = memberCreate.get();
				Toast.makeText(activity.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			} catch (ExecutionException e) {
				// A failure inside the request is logged and no toast is shown; the status update
				// below still runs.
				Session.logError(MessagesActivity.logTag, "Exception executing DbAdmin request. ", e);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that get() cleared when it threw.
				Thread.currentThread().interrupt();
			}
		} else {
			new InviteUserTask(activity, phoneNumber).executeTask(new String[0]);
		}
		// Runs after whichever branch ran, even when the request failed, setting the status of the
		// message with this sessionId to 9.
		Session.updateMessageStatus(sessionId, 9);
		MessagesActivity.refreshConversation();
		dialog.dismiss();
	}
}
