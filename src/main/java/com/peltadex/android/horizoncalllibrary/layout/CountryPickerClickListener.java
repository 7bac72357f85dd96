/*
 * Opens the country picker screen from the registration fragment, starting it through the fragment
 * with request code 10001 so the result is delivered back to that fragment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class CountryPickerClickListener implements View.OnClickListener
{

	final RegisterFragment fragment;

	CountryPickerClickListener(RegisterFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(fragment.getActivity(), RegisterCountryPicker.class);
		fragment.startActivityForResult(intent, 10001);
	}

}
