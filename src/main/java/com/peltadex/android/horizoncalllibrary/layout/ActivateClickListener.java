/*
 * Forwards a click on its view to the provisioning activity's Activate method, passing the clicked
 * view along.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ActivateClickListener implements View.OnClickListener
{
	final ProvisioningActivity activity;
	
	ActivateClickListener(final ProvisioningActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View view)
	{
		this.activity.Activate(view);
	}
}
