package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.concurrent.Future;

/**
 * A message of a group conversation, and the number tests shared by the app. The number tests
 * that Session also offers delegate to it.
 */
public class PhoneNumbers extends DirectMessage
{
	public PhoneNumbers(String number, int direction, String body, byte type, String date, int status, boolean isNew,
			String reference, String reference2, long messageId, long headerId, boolean carbonCopy,
			Future<? extends ChatThread> future, int timeToLive)
	{
		super(number, direction, body, type, date, status, isNew, reference, reference2, messageId, headerId, carbonCopy, future,
				timeToLive);
	}

	public PhoneNumbers(String number, int direction, String body, byte type, String date, String time, int status,
			boolean isNew, String reference, String reference2, long messageId, long headerId, boolean carbonCopy,
			Future<? extends ChatThread> future, int timeToLive)
	{
		super(number, direction, body, type, date, time, status, isNew, reference, reference2, messageId, headerId, carbonCopy,
				future, timeToLive);
	}

	/**
	 * A received group message; sender is the member who sent it (stored as Reference2).
	 */
	public PhoneNumbers(String number, long sender, String body, byte type, String date, int status, boolean isNew,
			String reference, long messageId, long headerId, boolean carbonCopy, Future<? extends ChatThread> future,
			int timeToLive)
	{
		super(number, 0, body, type, date, status, isNew, reference, String.valueOf(sender), messageId, headerId, carbonCopy,
				future, timeToLive);
	}

	/**
	 * True for a group address ("00999...", "999...").
	 */
	public static boolean isGroup(String number)
	{
		return Session.isGroupAddress(number);
	}

	public static boolean isGroupNumber(String number)
	{
		return isGroup(number);
	}

	public static boolean isGroupId(String number)
	{
		return isGroup(number);
	}

	public static boolean isConference(String number)
	{
		return isGroup(number);
	}

	/**
	 * A call to a group number is a conference call.
	 */
	public static boolean isConferenceNumber(String number)
	{
		return isGroup(number);
	}

	public static boolean isPhoneNumber(String number)
	{
		return Session.isPhoneNumber(number);
	}

	/**
	 * The number in the "00" international form the conversations are stored under.
	 */
	public static String normalize(String number)
	{
		return Session.normalizeNumber(number);
	}

	/**
	 * True for a positive number, with or without a leading "+": "0", "-1", "" and null are not
	 * valid.
	 */
	public static boolean isValidNumber(String number)
	{
		if (number == null)
		{
			return false;
		}
		String digits = number.trim();
		if (digits.startsWith("+"))
		{
			digits = digits.substring(1);
		}
		try
		{
			return digits.matches("[0-9]+") && Long.parseLong(digits) > 0;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	public static boolean isValid(String number)
	{
		return isValidNumber(number);
	}

	public static boolean isInvalid(String number)
	{
		return !isValidNumber(number);
	}

	/**
	 * True for a sender name such as an SMS sender id that holds letters.
	 */
	public static boolean isAlphanumeric(String number)
	{
		return number != null && number.matches(".*[A-Za-z].*");
	}
}
