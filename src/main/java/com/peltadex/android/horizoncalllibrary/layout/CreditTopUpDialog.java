/*
 * Out-of-credit dialog whose confirm action starts a credit top-up on the given MainActivity, then
 * runs the base confirm and returns its result.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialog.OutOfCreditDialog;

public class CreditTopUpDialog extends OutOfCreditDialog
{
	final MainActivity mainActivity;
	
	public CreditTopUpDialog(MainActivity mainActivity, Activity context, String title, String description)
	{
		super(context, title, description);
		this.mainActivity = mainActivity;
	}
	
	@Override
	public boolean confirmDialog()
	{
		mainActivity.CreditTopUp();
		return super.confirmDialog();
	}
}
