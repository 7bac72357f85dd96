package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views cached per row, stored as the row view's tag and read back on bind.
 */
public class ContactViewHolder2
{
	public RowType2 rowType;
	public TextView nameView;
	public TextView idView;
	public CheckBox checkBox;
	public RelativeLayout contactRow;

	final QuickAllContactsChooserActivity activity;

	public ContactViewHolder2(QuickAllContactsChooserActivity activity)
	{
		this.activity = activity;
	}
}
