/*
 * Shows a conference-call dialog with three buttons: cancel, add an app user, or add a contact. It
 * reuses the AlertDialogOK construction path, overriding the layout and extending createView to
 * wire the extra buttons. Each add button opens its own activity and passes along whether the call
 * is a line call.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceAddContactActivity;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceAddUserActivity;

public class AddConferenceUserDialog extends AlertDialogOK{

	protected Button cancelButton;
	protected Button addAppUserButton;
	protected Button addContactButton;
	
	protected boolean isLineCall = false;
	
	public AddConferenceUserDialog(Activity activity, boolean isLineCall) {
		// The title and message are empty. The base only makes the title view visible for a
		// non-empty title, so the layout decides how it looks.
		super(activity, "", "");
		this.isLineCall = isLineCall;
	}
	
	@Override
	protected View createView() {
		// This runs inside the superclass constructor, before this constructor's body, so it must
		// not rely on isLineCall. The flag is only read later, when a button starts an activity.
		View view = super.createView();
		if(view != null)
		{
			cancelButton = (Button)view.findViewById(ViewIds.buttonCancel);
			cancelButton.setOnClickListener(new CancelClickListener2(this));
			addAppUserButton = (Button)view.findViewById(ViewIds.buttonAddAppUser);
			addContactButton = (Button)view.findViewById(ViewIds.buttonAddContactUser);
			addAppUserButton.setOnClickListener(new AddAppUserClickListener(this));
			addContactButton.setOnClickListener(new AddContactClickListener(this));
		}
		return view;
	}
	
	protected void startAddUserActivity()
	{
		Intent intent = new Intent((Context)this.activityRef.get(), ConferenceAddUserActivity.class);
		// Both add activities receive the flag under the same extra key, so the value given to the
		// constructor reaches whichever one the user picks.
		intent.putExtra("ExtraIsLineCall", isLineCall);
		((Activity)this.activityRef.get()).startActivity(intent);
	}
	
	protected void startAddContactActivity()
	{
		Intent intent = new Intent((Context)this.activityRef.get(), ConferenceAddContactActivity.class);
		intent.putExtra("ExtraIsLineCall", isLineCall);
		((Activity)this.activityRef.get()).startActivity(intent);
	}
	
	@Override
	protected int getLayoutId() {
		return LayoutResources.abbey_dialog_add_conference_user;
	}

	/**
	 * Closes the dialog directly. The base's dismiss listener then clears the shared shown flag.
	 */
	public void dismiss() {
		this.dialog.dismiss();
	}
}
