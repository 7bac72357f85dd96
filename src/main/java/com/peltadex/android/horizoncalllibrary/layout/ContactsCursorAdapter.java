/*
 * Lists contacts from a cursor for the quick chooser and turns a tap on a contact into a message
 * send to one of its numbers. newView inflates each row and tags it with a view holder, and
 * bindView fills the row from the cursor and attaches a ContactNumbersClickListener. On a tap,
 * showNumbersForContact queries that contact's phone rows and keeps the usable ones. A single
 * number goes straight to placeCall, while several open a popup whose NumberPickClickListener
 * calls placeCall. placeCall sends through QuickMessageSender and finishes the chooser activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class ContactsCursorAdapter extends CursorAdapter
{

	protected List items = new ArrayList();
	protected LayoutInflater inflater;
	/**
	 * Extras handed to each QuickMessageSender that placeCall builds.
	 */
	protected Bundle extras;
	protected Context context;

	final QuickAllContactsChooserActivity activity;

	public ContactsCursorAdapter(QuickAllContactsChooserActivity activity, Context context, Cursor cursor, Bundle extras)
	{
		super(context, cursor, false);
		this.activity = activity;
		this.extras = extras;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Sends to the chosen number with the stored extras and MainActivity.instance, then closes the
	 * chooser. It is reached from showNumbersForContact when there is one number and from
	 * NumberPickClickListener after a popup pick.
	 */
	final void placeCall(String number)
	{
		new QuickMessageSender(extras, number, MainActivity.instance).send();
		activity.finish();
	}
	
	protected void showNumbersForContact(final long contactId, final int position)
	{
        // Selects every phone row whose CONTACT_ID equals the tapped contact's id, with all
        // columns and no sort order.
        Cursor contactNumbersCursor = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                null,
                null
                );
                
        List<ContactNumberEntry> contactNumbers = new ArrayList<ContactNumberEntry>();
        List<String> contactNumberList = new ArrayList<String>();
        
        // A null or empty cursor skips all of this, so a contact with no phone rows produces
        // neither a send nor a popup.
        if ((contactNumbersCursor != null) && (contactNumbersCursor.getCount() > 0))
        {
        	// Collect the numbers of the contact that may be used
        	while (contactNumbersCursor.moveToNext())
        	{
        		// TYPE holds the phone type code, which is read as a string and kept as the
        		// entry's label.
        		String label = contactNumbersCursor.getString(contactNumbersCursor
        				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        		String contactNumber = contactNumbersCursor.getString(contactNumbersCursor
        				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

        		// A number qualifies when Session reports it as an app user; when the SMS-only
        		// flag is set, every number qualifies. Example: a contact with three numbers, two
        		// of them app users, leaves two in the list.
        		if (Session.isAppUser(contactNumber) || Session.isSmsOnlyApp)
        		{
        			ContactNumberEntry numberEntry = new ContactNumberEntry(activity, label,
        					contactNumber);
        			contactNumbers.add(numberEntry);
        			contactNumberList.add(contactNumber);
        		}
        	}
        	
            // The cursor is closed before placeCall or the popup, because both work from the
            // copied list and placeCall finishes the activity.
            if (contactNumbersCursor != null && !contactNumbersCursor.isClosed())
            {
            	contactNumbersCursor.close();
            }

        	// If no number qualifies the method ends quietly; the cursor is already closed at this
        	// point.
        	if (contactNumberList.size() == 0)
        	{
        		return;
        	}
        	
        	else if (contactNumberList.size() == 1)
        	{
                placeCall(contactNumberList.get(0));
        	}
        	else
        	{
            	// With several numbers, they are shown as plain text rows in a popup, and the
            	// popup's listener maps the picked row index back into contactNumberList.
            	ArrayAdapter<String> adapter =
            			new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, contactNumberList);
            	
            	final ListPopupWindow popup = new ListPopupWindow(context);				
				// The popup is anchored to the activity's static title bar view, not to the tapped
				// row.
				popup.setAnchorView(QuickAllContactsChooserActivity.titleBar);
				popup.setAdapter(adapter);
				
				ColorDrawable drawable = new ColorDrawable();
				// Opaque black background for the popup list.
				drawable.setColor(0xFF000000);
				popup.setBackgroundDrawable(drawable);
				
				popup.setOnItemClickListener(new NumberPickClickListener(this, contactNumberList, popup));
				
				popup.show();
        	}
        }
        // Closes the cursor on the empty-cursor path, where the inner close was not reached.
        if (contactNumbersCursor != null && !contactNumbersCursor.isClosed())
        {
        	contactNumbersCursor.close();
        }
          
        
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ChooserContactViewHolder viewHolder = (ChooserContactViewHolder) view.getTag();
		final int position = cursor.getPosition();
		
        final int incomingNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        final int incomingIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
		
        String incomingName = cursor.getString(incomingNameIndex);
        final long incomingId = cursor.getLong(incomingIdIndex);
        
		// Header rows show the display name as separator text and get no click listener. List rows
		// get the name, the id and a listener bound to this contact's id.
		if (viewHolder.rowType == RowType2.HEADER_ITEM)
		{
		    TextView textViewSeparator = (TextView)view.findViewById(ViewIds.textViewHeaderText);
			textViewSeparator.setText(incomingName);
		}
		else
		{
			viewHolder.nameView.setText(incomingName);
			viewHolder.idView.setText(""+incomingId);
			// A new listener is attached on every bind, so a recycled row never keeps the previous
			// contact's id.
			viewHolder.contactRow.setOnClickListener(new ContactNumbersClickListener(this, incomingId, position));
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// Reads column 0 as the contact id. Ids -888 and -999 mark header rows, and any other id
		// marks a list row. Example: id 42 gives LIST_ITEM.ordinal(), which is 0.
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		long contactId = cursor.getLong(0);
		return contactId == -888 || contactId == -999 ? RowType2.HEADER_ITEM.ordinal() : RowType2.LIST_ITEM.ordinal();
	}

	@Override
	public int getViewTypeCount()
	{
		// Returns two types, matching the ordinals that getItemViewType returns, so each type
		// keeps its own pool of recycled views.
		return RowType2.values().length;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		ChooserContactViewHolder viewHolder = new ChooserContactViewHolder(activity);
		View view = inflater.inflate(LayoutResources.contacts_checkbox_list_item, parent, false);
		viewHolder.rowType = RowType2.LIST_ITEM;
		viewHolder.contactRow = (RelativeLayout) view.findViewById(ViewIds.linearLayoutContact);
		viewHolder.nameView = (TextView) view.findViewById(ViewIds.textViewContactDisplayName);
		viewHolder.idView = (TextView) view.findViewById(ViewIds.textViewContactId);
		viewHolder.checkBox = (CheckBox) view.findViewById(ViewIds.checkboxSelected);
		// The checkbox is hidden because a tap on the row acts at once rather than building a
		// selection.
		viewHolder.checkBox.setVisibility(View.GONE);
		view.setTag(viewHolder);
		return view;
	}

}
