package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for a click on the countdown layout.
 *
 */
class CountdownClickListener implements View.OnClickListener 
{
	final RegisterCodeFragment fragment;

	/**
	 * Instantiates the object with the fragment.
	 * 
	 * @param registerCodeFragment the fragment that owns the countdown layout.
	 */
	CountdownClickListener(RegisterCodeFragment registerCodeFragment)
	{
		this.fragment = registerCodeFragment;
	}

	/**
	 * Resends the registration code.
	 */
	@Override
	public void onClick(View v)
	{
		// A disabled view gets no clicks, so this only fires after showResendOption has re-enabled
		// the layout.
		fragment.resendCode();
	}
}
