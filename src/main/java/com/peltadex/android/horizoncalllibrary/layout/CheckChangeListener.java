/*
 * Keeps at most one contact row selected. A check change on a row first clears every entry's
 * selection. It then gives that row's entry the new checked state, updates the menu and buttons
 * for its number, and redraws the list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ContactListAdapter adapter;
    final int position;

    CheckChangeListener(ContactListAdapter adapter, final int position){
       this.adapter=adapter;
       this.position=position;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Because everything is cleared first, unchecking a row leaves no entry selected at all.
		for (int i=0;i<adapter.entries.size();i++){
			ContactEntry ce=(ContactEntry)adapter.entries.get(i);
			ce.setSelected(false);
		}
		ContactEntry entry=(ContactEntry)adapter.entries.get(position);
		entry.setSelected(isChecked);
		adapter.applyEntryVisibility(entry);
		adapter.notifyDataSetChanged();
	}
}
