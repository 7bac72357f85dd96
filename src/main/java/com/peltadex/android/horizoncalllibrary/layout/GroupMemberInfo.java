/*
 * Holds a group member's display name and number, stored as id, together with its
 * CreateGroupActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class GroupMemberInfo
{
	final CreateGroupActivity activity;
	
	private final String name;
	private final String id;
	
	public GroupMemberInfo(CreateGroupActivity activity2, String name, String number)
	{
		this.activity = activity2;
		this.name = name;
		this.id = number;
	}
}
