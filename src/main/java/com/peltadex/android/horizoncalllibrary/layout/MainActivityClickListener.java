/*
 * Opens the EULA through MainActivity.openEula, using the activity that hosts the registration
 * fragment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MainActivityClickListener implements View.OnClickListener
{

	final RegisterFragment fragment;

	MainActivityClickListener(RegisterFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0)
	{
		MainActivity.openEula(fragment.getActivity());
	}
}
