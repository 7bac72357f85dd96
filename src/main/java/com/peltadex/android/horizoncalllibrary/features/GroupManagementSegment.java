package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;
import com.peltadex.android.horizoncalllibrary.support.GroupMember;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Group administration: uint8 action (2 = invite), uint8 flag (1 = accept, 0 = reject, as
 * GroupInvite sends them), then one entry per member: int64 user ext and a uint8 MediaKind role.
 */
public class GroupManagementSegment extends DecodedMessage
{
	private static final int MEMBER_SIZE = 9;

	public GroupManagementSegment(byte[] data)
	{
		super(MessageType.GroupManagement.getCode(), data);
	}

	public int getAction()
	{
		return payload.length > 0 ? payload[0] & 0xFF : 0;
	}

	public int getMemberCount()
	{
		return payload.length > 2 ? (payload.length - 2) / MEMBER_SIZE : 0;
	}

	public List<GroupMember> getMembers()
	{
		int count = getMemberCount();
		List<GroupMember> members = new ArrayList<GroupMember>(count);
		ByteBuffer b = buffer();
		b.position(2);
		for (int i = 0; i < count; i++)
		{
			long ext = b.getLong();
			members.add(new GroupMember(String.valueOf(ext), b.get()));
		}
		return members;
	}
}
