/*
 * OK-style alert whose button reads the close text; cancelling runs the base cancel, then finishes
 * MainActivity's current instance and returns true.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;

public class ExitConfirmDialog  extends AlertDialogOK
{
	public ExitConfirmDialog(Activity context, String title, String description)
	{
		super(context, title, description);
		this.okButton.setText(MainActivity.closeText);
	}
	
	@Override
	public boolean cancelDialog()
	{
		super.cancelDialog();
		MainActivity.getInstance().finish();
		return true;
	}
}
