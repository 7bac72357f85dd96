/*
 * Holds one contact number or email address, with its phone type code and a selection flag, for
 * the contact history list. The type code and number are fixed at construction. Only the selection
 * flag changes, and it starts as false.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class PhoneNumberEntry
{

	// +-----------------------------------------------------------------------+
	// | Non-UI elements
	// +-----------------------------------------------------------------------+
	private final String typeCode;
	private final String number;
	private boolean selected;

    final ContactHistoryActivity owner;

	public PhoneNumberEntry (ContactHistoryActivity owner, String typeCode, String number)
	{
		this.owner = owner;
		this.typeCode = typeCode;
		this.number = number;
		this.selected = false;
	}

	public String getTypeCode ()
	{
		return typeCode;
	}

	public void setSelected (boolean selected)
	{
		this.selected = selected;
	}

	public String getNumber ()
	{
		return number;
	}

	public boolean isSelected ()
	{
		return selected;
	}
}
