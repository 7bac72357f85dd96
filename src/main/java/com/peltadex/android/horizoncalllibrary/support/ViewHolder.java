package com.peltadex.android.horizoncalllibrary.support;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one suggestion row; ContactSuggestionAdapter refills it for every row it binds.
 */
class ViewHolder
{
	final ContactSuggestionAdapter adapter;
	RelativeLayout contactLayout;
	TextView displayNameView;
	TextView phoneNumberView;
	TextView contactIdView;
	ImageView contactImage;
	ImageView userImage;

	ViewHolder(ContactSuggestionAdapter adapter)
	{
		this.adapter = adapter;
	}
}
