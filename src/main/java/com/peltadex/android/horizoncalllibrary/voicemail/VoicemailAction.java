/*
 * Lists the states of a voicemail item, each paired with a fixed label string.
 */
package com.peltadex.android.horizoncalllibrary.voicemail;

public enum VoicemailAction
{
	OUTBOUND("Outbound"), INBOUND("Inbound"), RECORD("Record"), RECORDING("Recording"), PLAY("Play"), PAUSED("Paused"), SEND(
			"Send");

	private String label;

	private VoicemailAction(String label)
	{
		this.label = label;
	}

}
