package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

import com.peltadex.android.horizoncalllibrary.StringUtils;

/**
 * Watches the recipient field shown when the conversation has no contact yet. The number typed or
 * picked there becomes the conversation's contact; an empty field leaves no contact.
 */
class ContactFilterTextWatcher implements TextWatcher
{
	final MessagesActivity activity;

	ContactFilterTextWatcher(MessagesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		MessagesActivity.setContactUserext(StringUtils.isBlank(s.toString()) ? "" : s.toString().trim());
	}
}
