/*
 * Caches a contact row's child views so bindView needs no lookups; newView creates it and stores
 * it as the view's tag.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactViewHolder
{
	public RelativeLayout container;
	public TextView displayNameText;
	public TextView contactIdText;
	public ImageView photo;
	public ImageView userBadge;
	public RowType rowType;
}
