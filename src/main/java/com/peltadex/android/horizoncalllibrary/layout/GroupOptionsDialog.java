/*
 * Shows a menu titled with the open group's name and two LabelButton options, built statically so
 * they exist before the superclass constructor receives them. The constructor makes this the click
 * listener of every option; onClick closes the menu and tells the options apart by identity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.dialog.MenuDialog;
import com.peltadex.android.horizoncalllibrary.support.LabelButton;

import java.util.ArrayList;

/**
 * Menu of the open group's actions: leave the group (after a confirmation) or delete the
 * conversation's messages. Choosing one closes the menu.
 */
public class GroupOptionsDialog extends MenuDialog implements View.OnClickListener
{
	final MessagesActivity messagesActivity;

	public GroupOptionsDialog(MessagesActivity messagesActivity, Activity activity)
	{
		super(activity, MessagesActivity.groupName, buildOptions(activity));
		this.messagesActivity = messagesActivity;
		for (Object option : options)
		{
			((LabelButton) option).setOnClickListener(this);
		}
	}

	/**
	 * Order matters: onClick treats index 0 as leave and any other option as delete.
	 */
	static ArrayList buildOptions(Activity activity)
	{
		ArrayList options = new ArrayList();
		options.add(new LabelButton(activity, activity.getString(StringResourceIds.Text_Leave_Group)));
		options.add(new LabelButton(activity, activity.getString(StringResourceIds.Text_Delete_Messages)));
		return options;
	}

	@Override
	public void onClick(View v)
	{
		dismiss();
		if (v == options.get(0))
		{
			// The leave confirmation is a ProgressTask titled with the leave text and an empty
			// message.
			new ProgressTask(messagesActivity, messagesActivity, messagesActivity.getString(StringResourceIds.Text_Leave_Group), "").show();
		}
		else
		{
			messagesActivity.showDeleteMessagesDialog();
		}
	}
}
