/*
 * Invitation states, with the integer codes that InviteUserTask compares against the server's
 * InvitationStatus field.
 */
package com.peltadex.android.horizoncalllibrary.call;

public enum InvitationStatus
{

	Cancelled (0),
	Pending (1),
	Accepted (2),
	Rejected (3);
	
	private final int code;
	
	private InvitationStatus(int code)
	{
		this.code = code;
	}
	
	public int getCode()
	{
		return this.code;
	}
}
