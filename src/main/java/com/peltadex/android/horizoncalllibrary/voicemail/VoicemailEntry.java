/*
 * Parses a voicemail file name into caller, contact, timestamp and duration, with the action
 * passed in separately. All parsing happens once in the constructor; the getters only read the
 * result.
 */
package com.peltadex.android.horizoncalllibrary.voicemail;

import com.peltadex.android.horizoncalllibrary.Session;

public class VoicemailEntry
{
	private String fileName;
	private VoicemailAction action;
	private String callerId;
	private String contactId;
	private String timestamp;
	private int durationSeconds;
	
	public VoicemailEntry(String fileName, VoicemailAction action)
	{
		if(fileName == null)
		{
			throw new IllegalArgumentException("File name cannot be null");
		}

		this.fileName = fileName;
		String strippedFileName = this.fileName.replace(".spx", "");
		
		String[] fileParts = strippedFileName.split("_");
		
		this.action = action;
		
		// With fewer than three '_' parts, the caller, contact and timestamp stay null. For
		// example, unpl123_456_789_12.spx gives caller 123, contact 456, timestamp 789 and
		// duration 12.
		if(fileParts.length > 2)
		{
			this.callerId = fileParts[0].replace("unpl", "");
			this.contactId = fileParts[1];
			this.timestamp = fileParts[2];
		}
		if(fileParts.length > 3)
		{
			// A non-integer fourth part is logged and leaves the duration at 0.
			String dur = fileParts[3];
			
			try
			{
				this.durationSeconds = Integer.parseInt(dur);
			}
			catch(Exception ex)
			{
				Session.logError("VoicemaliEntry", "Voicemail duration in filename was not an integer", ex);
			}
		}

		
	}
	
	public boolean isNew()
	{
		// Checks the whole name, so a contact part of 00, as in x_00_y.spx, marks the entry new.
		return this.fileName.contains("_00_");
	}

	public final VoicemailAction getAction()
	{
		return action;
	}

	public final String getFileName()
	{
		return fileName;
	}


	/**
	 * The second part of the file name: the other party's number (the recipient of an outbound
	 * voicemail).
	 */
	public final String getRecipientNumber()
	{
		return contactId;
	}

	public final String getTimestamp()
	{
		return timestamp;
	}

	public final int getDurationSeconds()
	{
		return durationSeconds;
	}
}
