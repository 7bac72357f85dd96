package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.dialog.CancelDialog;

public class MarketRedirectDialog extends CancelDialog
{
	public MarketRedirectDialog(Activity context, String title, String description)
	{
		super(context, title, description);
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
		// The base confirm runs first, then the store view launches and the activity finishes; the
		// method returns true whatever the base result was.
		super.confirmDialog();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Session.packageName));
		        MainActivity.getInstance().startActivity(browserIntent);
		MainActivity.getInstance().finish();
		return true;
	}
}
