/*
 * Update-or-close dialog built around a URL: confirming opens that URL in a viewing activity
 * before the base confirm, and dismissing finishes MainActivity's current instance.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.peltadex.android.horizoncalllibrary.dialog.CancelDialog;

public class UrlRedirectDialog extends CancelDialog
{
	/**
	 * The URL is parsed only at confirm time, so it is not checked when the dialog is built.
	 */
	protected String url;
	
	public UrlRedirectDialog(Activity context, String title, String description, String url)
	{
		super(context, title, description);
		this.url = url;
		this.okButton.setText(MainActivity.updateText);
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
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
		MainActivity.getInstance().startActivity(browserIntent);
		return super.confirmDialog();
	}
}
