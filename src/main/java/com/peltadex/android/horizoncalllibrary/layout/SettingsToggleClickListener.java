/*
 * Each click goes straight to the static DialpadFragment.toggleOptions, so the panel's open state
 * lives in DialpadFragment, not in this listener.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens or closes the options panel.
 */
class SettingsToggleClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	SettingsToggleClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		DialpadFragment.toggleOptions();
	}
}
