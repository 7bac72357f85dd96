/*
 * On click, has the provisioning activity open the URL held in its static linkPageUrl field.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ProvisioningActionClickListener implements View.OnClickListener
{
	final ProvisioningActivity activity;
	
	ProvisioningActionClickListener(final ProvisioningActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v) 
	{
		activity.openUrl(ProvisioningActivity.linkPageUrl);
    }
}
