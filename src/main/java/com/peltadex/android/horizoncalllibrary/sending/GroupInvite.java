package com.peltadex.android.horizoncalllibrary.sending;

/**
 * The answer to a group invitation: the GroupManagement action (2 = invite) and whether it is
 * accepted (1) or rejected (0).
 */
public class GroupInvite
{
	protected final byte action;
	protected final byte accept;

	public GroupInvite(byte action, byte accept)
	{
		this.action = action;
		this.accept = accept;
	}
}
