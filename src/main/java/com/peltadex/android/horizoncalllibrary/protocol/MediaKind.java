package com.peltadex.android.horizoncalllibrary.protocol;

/**
 * Group member roles as held by GroupMember. Higher values sort first, so owners lead the member
 * list and banned members end it.
 */
public final class MediaKind
{
	public static final byte BANNED = 0;
	public static final byte DEFAULT = 1;
	public static final byte NORMAL = 2;
	public static final byte ADMIN = 3;
	public static final byte OWNER = 4;

	private MediaKind()
	{
	}
}
