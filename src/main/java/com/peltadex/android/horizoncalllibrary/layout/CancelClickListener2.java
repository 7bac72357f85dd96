package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener
{
	final ProvisioningActivity activity;
	
	CancelClickListener2(final ProvisioningActivity act)
	{
		this.activity = act;
	}
	
	/**
	 * Closes the provisioning screen without activating.
	 */
	public void onClick(View view)
	{
	    activity.finish();
	}
}
