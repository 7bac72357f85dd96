/*
 * Builds the rows of a contact's detail screen, one per number or email address, and decides which
 * row is selected for the screen's actions. getView inflates a fresh row each time, stores that
 * row's views in the adapter's fields and wires its listeners. It then picks a selection using the
 * activity's label field. Because the view fields always point at the most recently built row,
 * applyEntryVisibility and updateSelection act on that row, not necessarily the one whose entry
 * they are given. Selection state lives on the ContactEntry objects in entries, the same list
 * given to the ArrayAdapter.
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

public class ContactListAdapter extends ArrayAdapter {

	final ViewContactActivity activity;

    protected Button callButton;
    protected TextView typeView;
    protected TextView numberView;
    protected CheckBox useCheckBox;
    protected LinearLayout rowLayout;
    protected ImageView userImage;
    protected ImageView contactImage;
    protected ViewContactActivity contactActivity;
    /**
     * The same list passed to the ArrayAdapter, holding ContactEntry elements. Flags changed on
     * its entries show up after notifyDataSetChanged.
     */
    protected ArrayList entries;

    protected Button messageButton;
    protected LinearLayout dividerLayout;

	protected int selectedPosition = -1;

	public ContactListAdapter(ViewContactActivity activity,
    		ViewContactActivity context, int textViewResourceId,
            ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.activity=activity;
        this.contactActivity=context;

        // Makes the ArrayAdapter's own add, insert, remove and clear notify the list. Direct edits
        // to entries still need an explicit notifyDataSetChanged.
        this.setNotifyOnChange(true);
        this.entries=objects;
    }

    /**
     * For an email address, hides the call, video call, picture, video, location and audio items
     * of the floating menu, switches the message button to the email style and hides the call
     * button. For anything else, it shows those items and the call button again. Both branches
     * hide the divider, and all button changes land on the last row built by getView.
     */
    final void applyEntryVisibility(ContactEntry entry){
    	if (ViewContactActivity.isValidEmail(entry.getNumber())){
    		ViewContactActivity.floatingMenu.getCallItem().setVisibility(View.GONE);
    		ViewContactActivity.floatingMenu.getVideoCallItem().setVisibility(View.GONE);
    		ViewContactActivity.floatingMenu.getPictureItem().setVisibility(View.GONE);
    		ViewContactActivity.floatingMenu.getVideoItem().setVisibility(View.GONE);
    		ViewContactActivity.floatingMenu.getLocationItem().setVisibility(View.GONE);
    		ViewContactActivity.floatingMenu.getAudioItem().setVisibility(View.GONE);
    		messageButton.setBackgroundResource(DrawableIds.button_contact_details_email);
    		callButton.setVisibility(View.INVISIBLE);
    		dividerLayout.setVisibility(View.GONE);
    	}
		else {
    		ViewContactActivity.floatingMenu.getCallItem().setVisibility(View.VISIBLE);
    		ViewContactActivity.floatingMenu.getVideoCallItem().setVisibility(View.VISIBLE);
    		ViewContactActivity.floatingMenu.getPictureItem().setVisibility(View.VISIBLE);
    		ViewContactActivity.floatingMenu.getVideoItem().setVisibility(View.VISIBLE);
    		ViewContactActivity.floatingMenu.getLocationItem().setVisibility(View.VISIBLE);
    		ViewContactActivity.floatingMenu.getAudioItem().setVisibility(View.VISIBLE);
    		messageButton.setBackgroundResource(DrawableIds.button_contact_details_message);
    		callButton.setVisibility(View.VISIBLE);
    		dividerLayout.setVisibility(View.GONE);
    	}
    }

    /**
     * Parses the type code as an integer and asks the contacts provider for its localized phone
     * label, passing an empty custom label. A null or non-numeric code is logged and yields an
     * empty string. The name argument is not used.
     */
    protected String getTypeLabel(String type, String name){
        String typeName="";
        try {
            int typeId=Integer.parseInt(type);
			typeName= (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getContext().getResources(), typeId, "");
		} catch (Exception e) {
			Session.logError("PhoneNumberEntry", "Exception parsing type string.", e);
		}

        return typeName;
    }

    /**
     * A hook called by getView for each row, after the check box is set and before the type label
     * is shown. It does nothing here; subclasses can override it.
     */
    protected void onBindEntry(final int position, final String number) {
    }

    protected void onEntryClicked(final View view, final int position){
		// With spinning off, the redraw below cannot move the selection to an app user's row
		// through getView's spinning branch.
		activity.spinning=false;
    	ContactEntry ae=(ContactEntry)entries.get(position);

        refreshList();

        String number=ae.getNumber();
        // For a number that is not an email, shows the contact labels when the app is SMS-only or
        // the number belongs to an app user; otherwise it offers the invite option. For a valid
        // email, it opens the message screen for that address and closes this one.
        if (ViewContactActivity.isInvalidEmail(number)){
        	if ((Session.isSmsOnlyApp)||(Session.isAppUser(ae.getNumber()))){
        		activity.applyLabelVisibility(number);
        	}
        	else {
        		activity.showInviteOnly(number);
        	}
        }
        else if (ViewContactActivity.isValidEmail(number)){
        		MainActivity.openMessages(number, ActionType.MESSAGE,null,null);
        		activity.finish();
        }
    }
    /**
     * Goes ahead only when both the out-of-credit check and the country-code check return false.
     * dialOnly becomes true when the activity has a selectedFlags array whose flag for this row is
     * false. Without the array it stays false.
     */
    protected void startCall(final View view, final int position, final String number){
    	if (!MainActivity.showOutOfCreditIfNeeded((Activity)contactActivity, (Fragment)null, number)){
    		if (!MainActivity.checkCountryCodeSet(contactActivity, number, 1)){
    			boolean dialOnly=false;
    			if (activity.selectedFlags!=null){
        			dialOnly=!activity.selectedFlags[position];
        		}
        		MainActivity.startCall(contactActivity, number, dialOnly);
    		}
    	}
    }

    /**
     * Acts only while no entry is selected. An app user's entry, outside SMS-only mode, is
     * selected, checked and coloured green. Any other entry is unselected, unchecked, coloured
     * purple and has its user image hidden. Once a selection exists, nothing changes.
     */
    protected void updateSelection(ContactEntry entry){
    	if (!hasSelection()){
            if (!Session.isSmsOnlyApp && Session.isAppUser(entry.getNumber())){
                entry.setSelected(true);
                useCheckBox.setChecked(true);
                rowLayout.setBackgroundColor(ViewContactActivity.colorStatusGreen);
            } else {
                entry.setSelected(false);
                useCheckBox.setChecked(false);
                rowLayout.setBackgroundColor(ViewContactActivity.colorStatusPurple);
                userImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A linear scan over entries that returns false for an empty list.
     */
    public boolean hasSelection(){
    	for (ContactEntry ce:(ArrayList<ContactEntry>)entries){
    		if (ce.isSelected()){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Returns the first selected entry's number, or null when none is selected or the list is
     * empty.
     */
    public String getSelectedNumber(){
    	for (ContactEntry ce:(ArrayList<ContactEntry>)entries){
    		if (ce.isSelected()){
    			return ce.getNumber();
    		}
    	}
    	return null;
    }


	/**
	 * Redraws through the activity's static adapter, which need not be this instance. Nothing
	 * happens while that adapter is null.
	 */
	protected void refreshList() {
		if (ViewContactActivity.adapter!=null){
            ViewContactActivity.adapter.notifyDataSetChanged();
        }

	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call and ignores convertView, so row views are never reused.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(LayoutResources.viewcontact_listitem, parent, false);

        // These fields are overwritten on each call and refer to this row until the next row is
        // built.
        rowLayout=(LinearLayout) rowView.findViewById(ViewIds.linearLayoutListRowHolder);
        typeView = (TextView) rowView.findViewById(ViewIds.textViewType);
        numberView = (TextView) rowView.findViewById(ViewIds.textViewNumber);
        useCheckBox = (CheckBox) rowView.findViewById(ViewIds.checkBoxUseNumber);
        callButton = (Button) rowView.findViewById(ViewIds.buttonCall);
        dividerLayout = (LinearLayout) rowView.findViewById(ViewIds.linearLayoutDivider);
        messageButton = (Button) rowView.findViewById(ViewIds.buttonMessage);
        contactImage = (ImageView) rowView.findViewById(ViewIds.imageViewContact);
        userImage = (ImageView) rowView.findViewById(ViewIds.imageViewUser);

        // TouchIgnoreListener returns false, so touches still reach the check box's normal
        // handling.
        useCheckBox.setOnTouchListener(new TouchIgnoreListener(this));

        // Attached before the setChecked calls below. Any of them that flips the box therefore
        // runs CheckChangeListener, which resets every entry's selection and calls
        // notifyDataSetChanged.
        useCheckBox.setOnCheckedChangeListener(new CheckChangeListener(this, position));

        callButton.setOnClickListener(new CallClickListener(this, position));
        messageButton.setOnClickListener(new MessageClickListener(this, position));

        ContactEntry entry=(ContactEntry)entries.get(position);

        // Runs before the check state is set below, so its check is then overridden by the
        // single-entry rule or the entry's flag.
        updateSelection(entry);

    	numberView.setText(entry.getNumber());
    	// A contact with only one entry always shows its box checked, whatever that entry's flag
    	// says.
    	if (entries.size()==1){
    		useCheckBox.setChecked(true);
    	}
    	else {
	    	if (entry.isSelected()){
	    		useCheckBox.setChecked(true);
	    	}
	    	else {
	    		useCheckBox.setChecked(false);
	    	}
    	}

    	String typeName=getTypeLabel(entry.getType(), entry.getNumber());

        onBindEntry(position, entry.getNumber());

        typeView.setText(typeName);

        rowView.setOnClickListener(new EntryClickListener(this, position));

        // Email rows hide the call button and take the email style. When getTypeLabel returned an
        // empty string, they fall back to the activity's email text.
        if (ViewContactActivity.isValidEmail(entry.getNumber())){
		    callButton.setVisibility(View.INVISIBLE);
    		dividerLayout.setVisibility(View.GONE);
		    messageButton.setBackgroundResource(DrawableIds.button_contact_details_email);
		    if (typeName.equalsIgnoreCase("")){
		    	typeView.setText(activity.textEmail);
		    }
        }
        else {
		    callButton.setVisibility(View.VISIBLE);
    		dividerLayout.setVisibility(View.GONE);
		    messageButton.setBackgroundResource(DrawableIds.button_contact_details_message);
        }
        // Outside SMS-only mode, an app user's row shows the app name as its type, overwriting the
        // label set above, and shows the user badge.
        if (!Session.isSmsOnlyApp && Session.isAppUser(entry.getNumber())){
        	typeView.setTextColor(ViewContactActivity.colorHorizonUser);
        	typeView.setText(Session.appName);
        	userImage.setVisibility(View.VISIBLE);
        }
        else {
        	typeView.setTextColor(ViewContactActivity.colorLightGrey);
        	userImage.setVisibility(View.INVISIBLE);
        }

        // The activity's label names the highlighted number. While it is unset, the row being
        // built claims it and is marked selected, whether or not it is an app user.
        if (Session.isAppUser(entry.getNumber())&&(activity.label==null)){
			entry.setSelected(true);
			activity.label=entry.getNumber();
		}
		if (activity.label==null) {
			entry.setSelected(true);
			activity.label=entry.getNumber();
		}
		else if ((activity.spinning)&&(activity.label!=null)&&(!Session.isAppUser(activity.label))&&(Session.isAppUser(entry.getNumber()))){
			entry.setSelected(true);
			activity.label=entry.getNumber();
		}

		// Matches ignoring case. Other rows keep the colour from updateSelection or the layout.
		if (entry.getNumber().equalsIgnoreCase(activity.label)){
    		rowLayout.setBackgroundColor(ViewContactActivity.colorHighlight);
    	}

        return rowView;
    }
}
