/*
 * Lists device contacts from a ContactsContract cursor as rows with a check box, for building a
 * group. bindView fills in each row's name and id. It wires the box so that toggling it, or
 * tapping the row, calls selectContact. selectContact records the contact id in checkedContacts,
 * which bindView reads to restore the box on recycled rows. It also looks up the contact's phone
 * numbers and adds or removes the app-user ones in the shared CreateGroupActivity.selectedMembers
 * list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.HashSet;
import java.util.Set;

/**
 * The contacts a new group can take, each with a check box. Checking a contact adds its app-user
 * numbers to CreateGroupActivity.selectedMembers; unchecking takes them out again.
 */
public class ContactsAdapter extends CursorAdapter
{
	final CreateGroupActivity activity;
	protected final LayoutInflater inflater;
	/**
	 * Holds the ids of checked contacts, so the state outlives row recycling, which the check box
	 * alone does not.
	 */
	protected final Set<Long> checkedContacts = new HashSet<Long>();

	public ContactsAdapter(CreateGroupActivity activity, Context context, Cursor cursor)
	{
		// autoRequery is false, so the adapter does not requery the cursor itself when its content
		// changes.
		super(context, cursor, false);
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(LayoutResources.contacts_checkbox_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		final long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		((TextView) view.findViewById(ViewIds.textViewContactDisplayName))
				.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		((TextView) view.findViewById(ViewIds.textViewContactId)).setText(String.valueOf(contactId));
		final CheckBox checkBox = (CheckBox) view.findViewById(ViewIds.checkboxSelected);
		// The listener goes before the state is set, because recycled rows carry another contact's.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(checkedContacts.contains(contactId));
		// The listener is attached after setChecked, so restoring the state does not call
		// selectContact and rerun the number query.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				selectContact(contactId, checked);
			}
		});
		view.findViewById(ViewIds.linearLayoutContact).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A row tap toggles the box, which fires the listener above, so both paths end in
				// selectContact.
				checkBox.toggle();
			}
		});
	}

	/** Adds or removes the app-user numbers of the contact. */
	@SuppressWarnings("unchecked")
	protected void selectContact(long contactId, boolean checked)
	{
		if (checked)
		{
			checkedContacts.add(contactId);
		}
		else
		{
			checkedContacts.remove(contactId);
		}
		// The contact's numbers are queried again on every check change, inside the listener.
		Cursor numbers = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
		if (numbers == null)
		{
			return;
		}
		try
		{
			while (numbers.moveToNext())
			{
				String number = numbers.getString(0);
				if (!Session.isAppUser(number))
				{
					continue;
				}
				// Adding only when absent avoids a second copy when two checked contacts share an
				// app-user number.
				if (checked && !CreateGroupActivity.selectedMembers.contains(number))
				{
					CreateGroupActivity.selectedMembers.add(number);
				}
				else if (!checked)
				{
					CreateGroupActivity.selectedMembers.remove(number);
				}
			}
		}
		finally
		{
			// The cursor is closed in finally, so it is released even if isAppUser or the list
			// update throws.
			numbers.close();
		}
	}
}
