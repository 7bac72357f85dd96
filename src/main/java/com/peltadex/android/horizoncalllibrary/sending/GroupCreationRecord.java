package com.peltadex.android.horizoncalllibrary.sending;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;

import java.util.Map;

/**
 * Sends a group event this user made (create, add or remove members, leave, permissions) to the
 * group as a GroupDetails message "groupId;groupName;operation;ext=permission,...". The member
 * acting (the user or one of the user's virtual SIM numbers) goes in the From segment.
 */
public class GroupCreationRecord extends DataUploadTask
{
	protected final GroupOperation operation;
	protected final Map<Long, Integer> permissions;

	/**
	 * @param rowId       the stored event (Messages._id) whose status the result sets
	 * @param messageId   the id the event is sent under
	 * @param actor       the member acting
	 * @param permissions the members' permissions after the event
	 * @param hidden      the group is a private conversation
	 */
	@SuppressWarnings("unchecked")
	public GroupCreationRecord(Activity activity, long rowId, ChatThread event, long messageId, long actor, GroupOperation operation,
			Map permissions, boolean hidden)
	{
		super(activity, rowId, event, messageId, hidden, 0);
		this.operation = operation;
		this.permissions = permissions;
		this.groupId = String.valueOf(actor);
	}

	@Override
	protected byte[] getGroupDetailsBytes()
	{
		String perms = permissions == null ? "" : GroupOperation.formatPermissions(permissions);
		return (groupId2 + ";" + groupName + ";" + operation.getValue() + ";" + perms).getBytes();
	}
}
