/*
 * Holds one contact chooser row's views and its row type; the cursor adapter's newView creates it
 * and stores it as the row's tag, and bindView reads it back.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChooserContactViewHolder
{
	public RowType2 rowType;
	public TextView nameView;
	public TextView idView;
	public CheckBox checkBox;
	public RelativeLayout contactRow;

	final QuickAllContactsChooserActivity activity;

	public ChooserContactViewHolder(QuickAllContactsChooserActivity activity)
	{
		this.activity = activity;
	}
}
