/*
 * Store redirect dialog whose confirm button carries the buy label; confirming and dismissing
 * behave as in MarketRedirectDialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

public class UpgradeDialog  extends MarketRedirectDialog
{
	public UpgradeDialog(Activity context, String title, String description)
	{
		super(context, title, description);
		this.okButton.setText(MainActivity.buyText);
		this.cancelButton.setText(MainActivity.closeText);
	}
}
