/*
 * Lists a contact's numbers and email addresses for the contact history activity, one row per
 * PhoneNumberEntry. getView inflates a new row on each call, stores that row's views in the
 * adapter's fields, and attaches per-position listeners that call back into configureRow,
 * startCall and handleRowClick. Because those view fields are shared, helpers such as
 * applySelection and configureRow act on the views from the most recent getView call. Selection is
 * kept on the entries themselves, and hasSelection and getSelectedNumber scan the list for it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import java.util.ArrayList;

public class PhoneNumberListAdapter extends ArrayAdapter
{

	// +-----------------------------------------------------------------------+
	// | Non-UI
	// +-----------------------------------------------------------------------+
	final ContactHistoryActivity activity;
	protected int selectedPosition = -1;
	// +-----------------------------------------------------------------------+
	// | UI Elements
	// +-----------------------------------------------------------------------+
	protected LinearLayout rowHolder;
	protected TextView typeText;
	protected TextView numberText;
	protected ImageView contactImage;
	protected CheckBox useNumberCheckBox;
	protected Button callButton;
	protected LinearLayout dividerLayout;
	protected Button messageButton;
	protected ImageView userImage;

	// +-----------------------------------------------------------------------+
	// | Non-UI Objects
	// +-----------------------------------------------------------------------+
	protected ContactHistoryActivity listActivity;
	/**
	 * This is the same list object given to the ArrayAdapter superclass. The row listeners read it
	 * directly by position, and each item must be a PhoneNumberEntry for the casts to succeed.
	 */
	protected ArrayList entries;

	/**
	 * activity supplies the floating menu, flags, labels and status text. listActivity is the
	 * superclass context and is passed to the credit, country-code and call helpers.
	 */
	public PhoneNumberListAdapter (ContactHistoryActivity activity, ContactHistoryActivity listActivity, int resource, ArrayList entries)
	{
		super(listActivity, resource, entries);
		this.activity = activity;
		this.listActivity = listActivity;
		// With this on, the adapter's own add, insert, remove and clear calls refresh the list.
		// Changes made straight to entries still need notifyDataSetChanged.
		this.setNotifyOnChange(true);
		this.entries = entries;
	}

	/**
	 * Updates the activity's floating menu. Email addresses hide all
	 * six actions; other entries show them. The row buttons changed here are the ones bound by the
	 * latest getView call.
	 */
	final void configureRow (PhoneNumberEntry number)
	{
		// The divider is hidden in both branches. Only the menu items, the message button
		// background and the call button differ between email addresses and numbers.
		if (ContactHistoryActivity.isValidEmail(number.getNumber()) == true)
		{
			activity.floatingMenuController.getCallItem().setVisibility(View.GONE);
			activity.floatingMenuController.getVideoCallItem().setVisibility(View.GONE);
			activity.floatingMenuController.getSmsItem().setVisibility(View.GONE);
			activity.floatingMenuController.getLocationItem().setVisibility(View.GONE);
			activity.floatingMenuController.getFileItem().setVisibility(View.GONE);
			activity.floatingMenuController.getInviteItem().setVisibility(View.GONE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_email);
			callButton.setVisibility(View.INVISIBLE);
			dividerLayout.setVisibility(View.GONE);
		}
		else
		{
			activity.floatingMenuController.getCallItem().setVisibility(View.VISIBLE);
			activity.floatingMenuController.getVideoCallItem().setVisibility(View.VISIBLE);
			activity.floatingMenuController.getSmsItem().setVisibility(View.VISIBLE);
			activity.floatingMenuController.getLocationItem().setVisibility(View.VISIBLE);
			activity.floatingMenuController.getFileItem().setVisibility(View.VISIBLE);
			activity.floatingMenuController.getInviteItem().setVisibility(View.VISIBLE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_message);
			callButton.setVisibility(View.VISIBLE);
			dividerLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * Parses the type code as an int and asks ContactsContract for its localized phone type label,
	 * with an empty custom label. A code that does not parse, such as null or "abc", is logged and
	 * gives "". getView then replaces that empty label with the email label for email addresses.
	 */
	protected String getTypeLabel (String typeCode, String number)
	{
		String typeLabel = "";

		try
		{
			int type = Integer.parseInt(typeCode);
			typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.getContext().getResources(), type, "");
		}
		catch (Exception e)
		{
			Session.logError("PhoneNumberEntry", "Exception parsing type string.", e);
		}
		return typeLabel;
	}

	/**
	 * Refreshes the activity's list first, then branches on the entry's text. When isInvalidEmail
	 * is true, it shows the online status for app users and the invite status for everyone else.
	 * When isValidEmail is true, it opens messages and finishes the activity. If neither check
	 * holds, nothing more happens.
	 */
	protected void handleRowClick (View v, int position)
	{
		String selectedNumber;

		PhoneNumberEntry entry = (PhoneNumberEntry) entries.get(position);
		this.refreshActivityList();
		selectedNumber = entry.getNumber();

		if (ContactHistoryActivity.isInvalidEmail(selectedNumber) == true)
		{
			if (Session.isAppUser(entry.getNumber()))
			{
				activity.showOnlineStatus(selectedNumber);
			}
			else
			{
				activity.showInviteStatus(selectedNumber);
			}
		}
		else if (ContactHistoryActivity.isValidEmail(selectedNumber) == true)
		{
			MainActivity.openMessages(selectedNumber, ActionType.MESSAGE, null, null);
			activity.finish();
		}
	}

	/**
	 * The call goes ahead only when showOutOfCreditIfNeeded and then checkCountryCodeSet both
	 * return false. The home zone flag stays true only when numberChecked exists and its value at
	 * this position is false. A null array or a checked position makes the flag false. When the
	 * array exists, position must be within its length.
	 */
	protected void startCall (View v, int position, String number)
	{
		/*
		 * The call is only started when neither check blocks it.
		 */
		if (MainActivity.showOutOfCreditIfNeeded((Activity) listActivity, (Fragment) null, number) == false)
		{
			if (MainActivity.checkCountryCodeSet(listActivity, number, 1) == false)
			{
				boolean isHomeZoneCall = true;

				if (activity.numberChecked != null)
				{
					if (activity.numberChecked[position])
					{
						isHomeZoneCall = false;
					}
				}
				else
				{
					isHomeZoneCall = false;
				}
				MainActivity.startCall(listActivity, number, isHomeZoneCall);
			}
		}
	}

	/**
	 * Acts only while no entry is selected. An app user's row becomes selected, checked and green.
	 * Any other row becomes unselected, unchecked and purple, with its user image hidden. Because
	 * the first app-user row drawn becomes selected, later rows skip this step until the selection
	 * is cleared.
	 */
	protected void applySelection (PhoneNumberEntry entry)
	{
		/*
		 * Only update highlighting while no entry is selected.
		 */
		if (hasSelection() == false)
		{
			/*
			 * If this is an app user, high-light the entry.
			 */
			if (Session.isAppUser(entry.getNumber()) == true)
			{
				entry.setSelected(true);
				// The checked-change listener is already attached, so a state change here runs
				// CheckBoxCheckedListener. That listener clears every other selection,
				// reconfigures the menu and redraws the list.
				useNumberCheckBox.setChecked(true);
				rowHolder.setBackgroundColor(ContactHistoryActivity.statusGreenColor);
			}
			else
			{
				entry.setSelected(false);
				useNumberCheckBox.setChecked(false);
				rowHolder.setBackgroundColor(ContactHistoryActivity.statusPurpleColor);
				userImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns true at the first selected entry. An empty list, or one with no selected entry,
	 * gives false.
	 */
	public boolean hasSelection ()
	{
		for (PhoneNumberEntry entry : (ArrayList<PhoneNumberEntry>) entries)
		{
			if (entry.isSelected())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the number of the first selected entry in list order, or null when none is selected
	 * or the list is empty.
	 */
	public String getSelectedNumber ()
	{
		for (PhoneNumberEntry entry : (ArrayList<PhoneNumberEntry>) entries)
		{
			if (entry.isSelected())
			{
				return entry.getNumber();
			}
		}
		return null;
	}

	/**
	 * Refreshes the numbersAdapter held by the activity, which need not be this instance.
	 */
	protected void refreshActivityList ()
	{
		if (activity.numbersAdapter != null)
		{
			activity.numbersAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View getView (final int position, View convertView, ViewGroup parent)
	{
		View v;

		//
		// Inflate the list item layout
		//
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not used. Each call inflates a new row and rebinds the shared view fields
		// to it.
		v = inflater.inflate(LayoutResources.viewcontact_listitem, parent, false);

		//
		// Link to the text view UI elements
		//
		rowHolder = (LinearLayout) v.findViewById(ViewIds.linearLayoutListRowHolder);
		typeText = (TextView) v.findViewById(ViewIds.textViewType);
		numberText = (TextView) v.findViewById(ViewIds.textViewNumber);
		useNumberCheckBox = (CheckBox) v.findViewById(ViewIds.checkBoxUseNumber);
		callButton = (Button) v.findViewById(ViewIds.buttonCall);
		dividerLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutDivider);
		messageButton = (Button) v.findViewById(ViewIds.buttonMessage);
		contactImage = (ImageView) v.findViewById(ViewIds.imageViewContact);
		userImage = (ImageView) v.findViewById(ViewIds.imageViewUser);

		//
		// Touch events are not consumed by the listener
		//
		useNumberCheckBox.setOnTouchListener(new CheckBoxTouchListener(this));

		//
		// Handle check change
		//
		useNumberCheckBox.setOnCheckedChangeListener(new CheckBoxCheckedListener(this, position));

		//
		// Called when the call button for a list item is clicked.
		//
		callButton.setOnClickListener(new CallButtonClickListener(this, position));

		//
		// Called when the message button for a list item is clicked.
		//
		messageButton.setOnClickListener(new MessageButtonClickListener(this, position));

		// Retrieve individual entry
		PhoneNumberEntry entry = (PhoneNumberEntry) entries.get(position);

		/*
		 * Apply row highlighting depending on selection/status.
		 */
		applySelection(entry);

		/*
		 * Apply the number text.
		 */
		numberText.setText(entry.getNumber());

		/*
		 * If there is only one entry, check the check box.
		 */
		if (entries.size() == 1)
		{
			// A single entry is always shown checked. If the box was unchecked, this also makes
			// the listener select the entry.
			useNumberCheckBox.setChecked(true);
		}
		/*
		 * If it is selected, check the check box.
		 */
		else
		{
			if (entry.isSelected() == true)
			{
				useNumberCheckBox.setChecked(true);
			}
			else
			{
				useNumberCheckBox.setChecked(false);
			}
		}

		/*
		 * Get the type text for entry.
		 */
		String typeLabel = getTypeLabel(entry.getTypeCode(), entry.getNumber());

		/*
		 * Display the type text in the UI element
		 */
		typeText.setText(typeLabel);

		/*
		 * Listen for row clicks
		 */
		v.setOnClickListener(new RowClickListener(this, position));

		// This applies the same email and phone split as configureRow, but only to this row's
		// views. An email address whose type label came back empty shows the activity's email
		// label instead.
		if (ContactHistoryActivity.isValidEmail(entry.getNumber()))
		{
			//
			// This is an email address.
			//
			callButton.setVisibility(View.INVISIBLE);
			dividerLayout.setVisibility(View.GONE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_email);
			if (typeLabel.equalsIgnoreCase(""))
			{
				typeText.setText(activity.emailLabel);
			}
		}
		else
		{
			//
			// This is a phone number
			//
			callButton.setVisibility(View.VISIBLE);
			dividerLayout.setVisibility(View.GONE);
			messageButton.setBackgroundResource(DrawableIds.button_contact_details_message);
		}

		//
		// If this is an app user, display the user image
		//
		if (Session.isAppUser(entry.getNumber()) == true)
		{
			// For app users, the type text is replaced with the app name, overriding any email or
			// type label set above.
			typeText.setTextColor(ContactHistoryActivity.contactViewHorizonUserColor);
			typeText.setText(Session.appName);
			userImage.setVisibility(View.VISIBLE);
		}
		else
		{
			typeText.setTextColor(ContactHistoryActivity.lightGreyTextColor);
			userImage.setVisibility(View.INVISIBLE);
		}

		// A row whose number matches the activity's statusMessage, ignoring case, gets the
		// highlight colour, overriding the green or purple set by applySelection.
		if (entry.getNumber().equalsIgnoreCase(activity.statusMessage))
		{
			rowHolder.setBackgroundColor(ContactHistoryActivity.highlightColor);
		}

		return v;
	}
}
