package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;

class CheckBoxCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final PhoneNumberListAdapter adapter;
	final int position;

	@SuppressWarnings({"unused","AccessingNonPublicFieldOfAnotherObject"})
	CheckBoxCheckedListener (PhoneNumberListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	/**
	 * Keeps at most one entry selected. It clears every entry, then gives this position the box's
	 * new state, so unchecking leaves nothing selected. configureRow updates the activity's floating
	 * menu, and notifyDataSetChanged redraws all rows.
	 */
	@Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean selected)
	{

		/*
		 * Clear the selected status of all entries
		 */
		for (int t = 0; t < adapter.entries.size(); t++)
		{
			PhoneNumberEntry e = (PhoneNumberEntry) adapter.entries.get(t);
			e.setSelected(false);
		}

		/*
		 * Set the selected status of the current entry
		 */
		PhoneNumberEntry e = (PhoneNumberEntry) adapter.entries.get(position);
		e.setSelected(selected);

		/*
		 * Update the row for the current entry
		 */
		e = (PhoneNumberEntry) adapter.entries.get(position);
		adapter.configureRow(e);

		adapter.notifyDataSetChanged();
	}
}
