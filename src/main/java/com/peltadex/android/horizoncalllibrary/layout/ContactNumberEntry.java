/*
 * Holds one usable phone number of a contact and its label, as the cursor adapter collects them
 * for a tapped contact.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ContactNumberEntry
{
	private final String label;
	private final String number;

	final QuickAllContactsChooserActivity activity;

	public ContactNumberEntry(QuickAllContactsChooserActivity activity, String label, String number)
	{
		this.activity = activity;
		this.label = label;
		this.number = number;
	}

}
