package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for a click on the resend code button.
 *
 */
class ResendCodeClickListener implements View.OnClickListener 
{
	final RegisterCodeFragment fragment;

	/**
	 * Instantiates the object with the fragment.
	 * 
	 * @param registerCodeFragment the fragment that owns the resend code button.
	 */
	ResendCodeClickListener(RegisterCodeFragment registerCodeFragment)
	{
		this.fragment = registerCodeFragment;
	}

	/**
	 * Resends the registration code.
	 */
	@Override
	public void onClick(View v)
	{
		// Same resend path as the countdown layout; the task picks up the stored country code and
		// extension.
		fragment.resendCode();
	}
}
