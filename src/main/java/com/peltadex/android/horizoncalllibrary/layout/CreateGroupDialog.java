/*
 * Collects a group name in an entry dialog opened by NextClickListener. Pressing OK runs
 * cancelDialog, which calls validateGroupName. That check also sends the create request through
 * CreateGroupActivity.createGroup, so a true result means the request has already gone out. The
 * dialog then hides the keyboard, closes and finishes the activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.dialog.EntryDialog;

import java.util.ArrayList;
import java.util.List;

class CreateGroupDialog extends EntryDialog
{
	final CreateGroupActivity activity;
	
	public CreateGroupDialog(CreateGroupActivity activity, Activity a, String title, String message)
	{
		super(a, title, message);
		
		this.activity = activity;
		
		// The OK button is relabelled with the activity's finish text.
		okButton.setText(CreateGroupActivity.finishText);		
	}
	
	/**
	 * Shows an error dialog and returns false when the name is empty, no members are selected, or
	 * no selected number parses. Otherwise it creates the group and returns true.
	 */
	protected boolean validateGroupName(String groupName)
	{
		boolean isValid = true;
		
		if(StringUtils.isEmpty(groupName))
		{
			isValid = false;
			
			MainActivity.showMessageDialog((Activity) activityRef.get(), "Error", "Please enter a group name");
		}
		else if(CreateGroupActivity.selectedMembers.size() > 0)
		{				
			List<Long> phoneNumbers = new ArrayList<Long>();
			
			for(int i=0; i<CreateGroupActivity.selectedMembers.size(); i++)
			{
				try
				{
				    // Each member is normalized by Session and parsed as a long; members that fail
				    // to parse are logged and skipped, so the group gets only the valid numbers.
				    phoneNumbers.add(Long.parseLong(Session.normalizeNumber((String) CreateGroupActivity.selectedMembers.get(i))));
				}
				catch(NumberFormatException ex)
				{
					Session.logError(CreateGroupActivity.TAG, "Invalid Group Member Number", ex);
				}
			}
			
			// If no number parsed, no group is created and the name does not count as valid.
			if(phoneNumbers.size() > 0)
			{
			    activity.createGroup(groupName, phoneNumbers);
			    
			    // Cleared only after a successful create, so a failed attempt keeps the selection
			    // for another try.
			    CreateGroupActivity.selectedMembers.clear();
			}
			else
			{
				isValid = false;
				
				MainActivity.showMessageDialog((Activity) activityRef.get(), "Error", "None of the selected group members has a valid number");
			}
		}
		else
		{
			isValid = false;
			
			MainActivity.showMessageDialog((Activity) activityRef.get(), "Error", "You must select at least one group member");
		}
		
		return isValid;
	}
	
	@Override
	public void dismissDialog()
	{
		// Hides the soft keyboard before the base dialog is dismissed.
		if(valueField != null)
		{
	        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(valueField.getWindowToken(), 0);
		}		
		
		super.dismissDialog();
	}
	
	@Override
	public boolean cancelDialog()
	{						
		// Returns true whether or not validation passed. On failure super.cancelDialog is not
		// called, so the entry dialog stays open behind the error message.
		if(validateGroupName(valueField.getText().toString()))
		{
			MainActivity.showInformation("Create group request sent.");

			if(valueField != null)
			{
		        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(valueField.getWindowToken(), 0);
			}
			
			super.cancelDialog(); 
	        
			activity.finish();
		}
		
    	return true;
	}
}
