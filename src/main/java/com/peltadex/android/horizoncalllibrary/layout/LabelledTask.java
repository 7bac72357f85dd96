/*
 * Entry dialog whose confirmation starts a background thread once the typed number passes
 * Session.isPhoneNumber. The thread sends an AddMember request for the group held in
 * MessagesActivity's static fields and, on an OK status, runs GroupMembershipTask; any error is
 * only logged.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.GroupMembershipTask;
import com.peltadex.android.horizoncalllibrary.dialog.EntryDialog;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a number and adds it to the open group. The request runs on its own thread; when the
 * server accepts it, the group's details are fetched again.
 */
class LabelledTask extends EntryDialog implements Runnable
{
	static final String logTag = LabelledTask.class.getName();
	final MessagesActivity activity;
	/**
	 * Written in confirmDialog before the thread starts and read afterwards by run.
	 */
	String number = "";

	LabelledTask(MessagesActivity activity, Activity context, String title, String message)
	{
		super(context, title, message);
		this.activity = activity;
	}

	public void start()
	{
		show();
	}

	@Override
	public boolean confirmDialog()
	{
		number = valueField.getText().toString().trim();
		// An invalid number starts no thread, yet the dialog still confirms as the superclass
		// decides.
		if (Session.isPhoneNumber(number))
		{
			new Thread(this).start();
		}
		return super.confirmDialog();
	}

	@Override
	public void run()
	{
		try
		{
			List members = new ArrayList();
			members.add(Long.valueOf(Session.getSubscriberId(number)));
			GroupAdminRequest request = new GroupAdminRequest(GroupOperation.AddMember, MessagesActivity.groupNumber, members);
			// Only an OK status refreshes the group; any other status ends the thread quietly.
			if (request.execute2() == ResponseStatus.OK)
			{
				new GroupMembershipTask(activity, Long.valueOf(MessagesActivity.groupNumber).longValue(), MessagesActivity.groupName)
						.executeTask(new String[0]);
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Adding " + number + " to the group failed", e);
		}
	}
}
