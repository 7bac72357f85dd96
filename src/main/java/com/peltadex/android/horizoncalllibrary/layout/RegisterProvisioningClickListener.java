/*
 * On click, starts ProvisioningActivity with an explicit intent from the RegisterActivity given at
 * construction; startActivity does not finish the register screen, so it stays on the back stack.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class RegisterProvisioningClickListener implements View.OnClickListener
{
	final RegisterActivity activity;

	RegisterProvisioningClickListener(RegisterActivity registerActivity1)
	{
		activity = registerActivity1;
	}

	@Override
	public void onClick(View view)
	{
		Intent registrationIntent = new Intent(activity, ProvisioningActivity.class);
		activity.startActivity(registrationIntent);
	}
}
