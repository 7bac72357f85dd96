/*
 * Shows a two-field dialog for country and area codes, opened read-only and filled from stored
 * settings. Dismissing it refreshes MoreActivity. Cancelling it also copies the dialog's
 * countryCode and areaCode into MoreActivity's shared text views before the refresh.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.dialog.DoubleEntryDialog;

public class MoreCountDialog extends DoubleEntryDialog
{
	final MoreActivity activity;
	
	public MoreCountDialog(final MoreActivity act,final Activity activity, final String title, final String label)
	{
		super(activity,title,label);
		this.activity = act;
		// This runs after the base constructor, which must already have created valueField and
		// secondField for setEditable to fill them.
		setEditable(false);
	}
	
	/**
	 * A read-only dialog shows the stored codes, so OK keeps them rather than clearing them.
	 */
	protected void setEditable(boolean editable)
	{
		if (!editable)
		{
			int storedCountryCode = SettingsStore.getInt(Setting.CountryCode);
			int storedAreaCode = SettingsStore.getInt(Setting.AreaCode);
			// A stored value of 0 leaves the field blank. Any other value, such as 44, is shown as
			// its digits.
			valueField.setText(storedCountryCode != 0 ? String.valueOf(storedCountryCode) : "");
			secondField.setText(storedAreaCode != 0 ? String.valueOf(storedAreaCode) : "");
		}
		valueField.setEnabled(editable);
		secondField.setEnabled(editable);
	}

	@Override
	public void dismissDialog()
	{
		super.dismissDialog();
		
		this.activity.refresh();
	}
	
	@Override
	public boolean cancelDialog()
	{
		super.cancelDialog();
		
		if(this.countryCode != 0)
			MoreActivity.countryCodeText.setText(String.valueOf(this.countryCode));

		// A zero area code hides its text view instead of showing 0. A zero country code leaves
		// the existing country text unchanged.
		if(this.areaCode != 0)
		{
			MoreActivity.areaCodeText.setVisibility(View.VISIBLE);
			MoreActivity.areaCodeText.setText(String.valueOf(this.areaCode));			
		}
		else
		{
			MoreActivity.areaCodeText.setVisibility(View.GONE);
		}		
		
		this.activity.refresh();
		
		return true;
	}
}
