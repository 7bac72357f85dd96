/*
 * Popup item handler for a contact with several usable numbers: it maps the tapped row to its
 * number and places the call.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import java.util.List;

class NumberPickClickListener implements AdapterView.OnItemClickListener
{
	final ContactsCursorAdapter adapter;
	final List numbers;
	final ListPopupWindow popup;

	NumberPickClickListener(ContactsCursorAdapter adapter, List numbers, ListPopupWindow popup)
	{
		this.adapter = adapter;
		this.numbers = numbers;
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id)
	{
		// pos indexes the same list that fed the popup's ArrayAdapter, so row 1 picks the second
		// number.
		String number = (String) numbers.get(pos);
		adapter.placeCall(number);																												
		// The popup is dismissed after placeCall, which has already finished the chooser activity.
		popup.dismiss();
	}
	
}
