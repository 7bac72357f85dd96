package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.ToggleButton;

/**
 * The missed-calls toggle: checked lists only missed calls, unchecked lists all of them.
 */
class MissedCallsClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	MissedCallsClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		if (((ToggleButton) v).isChecked())
		{
			DialpadFragment.showMissedCalls();
		}
		else
		{
			DialpadFragment.clearTypeFilter();
		}
	}
}
