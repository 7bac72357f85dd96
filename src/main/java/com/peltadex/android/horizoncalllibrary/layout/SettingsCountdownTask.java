package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.dialog.DoubleEntryDialog;

/**
 * Dialog that shows the entered country and area codes on the settings screen.
 * 
 *
 */
public class SettingsCountdownTask extends DoubleEntryDialog
{
	final SettingsCallActivity activity;
	
	/**
	 * Constructs the dialog for the settings screen.
	 * 
	 * @param settingsCallActivity the settings activity that is updated.
	 * @param contextActivity the activity the dialog belongs to.
	 * @param sendString the first dialog text.
	 * @param cancelString the second dialog text.
	 */
	public SettingsCountdownTask(SettingsCallActivity settingsCallActivity, Activity contextActivity, String sendString,
			String cancelString) 
	{
		super(contextActivity, sendString, cancelString);
		
		this.activity = settingsCallActivity;
		
		setCancelable(false);
	}

	/**
	 * Calls hide keyboard method when dialog is dismissed.
	 */
	@Override
    public void dismissDialog()
    {
    	// super runs first, so the dialog is dismissed before the keyboard is hidden.
    	super.dismissDialog();
    	
    	activity.hideKeyboard();
    }
	
	/**
	 * Shows the entered country and area codes.
	 */
	@Override
	public boolean cancelDialog() 
	{
		super.cancelDialog();
		
	    // A zero country code leaves the shown text as it is. A zero area code hides the area view
	    // rather than showing 0.
	    if (countryCode != 0) {
	    	SettingsCallActivity.countryCodeView.setText(String.valueOf(countryCode));
	    }
	    if (areaCode != 0) {
	    	SettingsCallActivity.areaCodeView.setVisibility(View.VISIBLE);
	    	SettingsCallActivity.areaCodeView.setText(String.valueOf(areaCode));
	    } else {
	    	SettingsCallActivity.areaCodeView.setVisibility(View.GONE);
	    }
	    
	    // Runs after the views are updated, on every cancel.
	    activity.hideKeyboard();
	    
	    // Always reports the cancel as handled.
	    return true;
	}
}
