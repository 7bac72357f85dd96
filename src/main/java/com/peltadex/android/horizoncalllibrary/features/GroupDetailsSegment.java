/*
 * Holds the semicolon-separated group text; MessageDecoder splits it and reads its fields by
 * position.
 */
package com.peltadex.android.horizoncalllibrary.features;

/**
 * Group details "groupId;groupName[;operation;ext=permission,...]".
 */
public class GroupDetailsSegment extends TextSegment
{
	public GroupDetailsSegment(byte[] data)
	{
		super(MessageType.GroupDetails.getCode(), data);
	}
}
