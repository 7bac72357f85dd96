package com.peltadex.android.horizoncalllibrary.protocol;

/**
 * One row of the contact filter's suggestions: a phone number of a contact. The contact id is -1
 * for a number that belongs to no contact.
 */
public class SuggestionItem
{
	private final long contactId;
	private final String name;
	private final String number;

	public SuggestionItem(long contactId, String name, String number)
	{
		this.contactId = contactId;
		this.name = name;
		this.number = number;
	}

	public long getContactId()
	{
		return contactId;
	}

	public String getName()
	{
		return name;
	}

	public String getNumber()
	{
		return number;
	}
}
