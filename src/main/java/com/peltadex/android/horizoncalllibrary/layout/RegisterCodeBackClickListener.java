package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for a click on the back button.
 *
 */
class RegisterCodeBackClickListener implements View.OnClickListener 
{
	/**
	 * The host must be a NewRegisterActivity; any other host makes the cast in onClick throw
	 * ClassCastException.
	 */
	final RegisterCodeFragment fragment;

	/**
	 * Instantiates the object with the fragment.
	 * 
	 * @param registerCodeFragment the fragment that owns the back button.
	 */
	RegisterCodeBackClickListener(RegisterCodeFragment registerCodeFragment)
	{
		this.fragment = registerCodeFragment;
	}

	/**
	 * Returns to the first registration stage.
	 */
	@Override
	public void onClick(View v)
	{
		((NewRegisterActivity) fragment.getActivity()).showRegisterOne(false);
	}
}
