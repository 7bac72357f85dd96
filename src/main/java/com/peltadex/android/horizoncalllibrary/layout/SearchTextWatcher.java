/*
 * Live filter for the conversation list. Each text change shows the clear button only while text
 * is present. It then re-queries conversations with the text and hands the adapter the new cursor.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher
{
	final MessageConversationsFragment owner;
	
	SearchTextWatcher(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		String stringEntered = s.toString();
		if (stringEntered.length() == 0) {
			MessageConversationsFragment.clearSearchButton.setVisibility(View.GONE);
		} else {
			MessageConversationsFragment.clearSearchButton.setVisibility(View.VISIBLE);
		}
		
		// Until the adapter exists, only the button visibility changes. The query must run before
		// changeCursor reads the fragment's static cursor, so that the adapter gets what the query
		// left there.
		if (MessageConversationsFragment.adapter != null)
		{
			MessageConversationsFragment.queryConversations(false, stringEntered);
			MessageConversationsFragment.adapter.changeCursor(MessageConversationsFragment.cursor);
			MessageConversationsFragment.adapter.notifyDataSetChanged();
		}
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void afterTextChanged(Editable s) {}
}
