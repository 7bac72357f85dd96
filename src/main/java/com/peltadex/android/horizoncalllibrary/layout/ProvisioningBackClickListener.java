/*
 * Finishes the provisioning activity when the view it is attached to is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ProvisioningBackClickListener implements View.OnClickListener
{
	final ProvisioningActivity activity;
	
	ProvisioningBackClickListener(final ProvisioningActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View view)
	{
	    activity.finish();
	}
}
