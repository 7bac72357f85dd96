/*
 * Click handler for a whole row. Outside advert mode it passes its fixed position to the adapter's
 * handleRowClick. In advert mode the click is ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class RowClickListener implements View.OnClickListener
{
	final PhoneNumberListAdapter adapter;
	final int position;

	@SuppressWarnings({"unused","AccessingNonPublicFieldOfAnotherObject"})
	RowClickListener (PhoneNumberListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
    public void onClick (View v)
	{
		if (Session.isAdvertMode() == false)
		{
			adapter.handleRowClick(v, position);
		}
	}
}
