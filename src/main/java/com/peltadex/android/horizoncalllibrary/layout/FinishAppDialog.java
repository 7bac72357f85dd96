/*
 * Retry-or-close dialog: confirming calls MainActivity.onFinishAppConfirmed before the base
 * confirm, and dismissing runs the base dismiss, then finishes MainActivity's current instance.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialog.CancelDialog;

public class FinishAppDialog extends CancelDialog
{
	public FinishAppDialog(Activity context, String title, String description)
	{
		super(context, title, description);
		this.okButton.setText(MainActivity.retryText);
		this.cancelButton.setText(MainActivity.closeText);
	}

	@Override
	public void dismissDialog()
	{
		super.dismissDialog();
		MainActivity.getInstance().finish();
	}
	
	@Override
	public boolean confirmDialog()
	{
		MainActivity.onFinishAppConfirmed();
		return super.confirmDialog();
	}
}
