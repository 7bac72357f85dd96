package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.dialog.MenuDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a gift centre row; its buttons must be LabelButtons (MenuDialog).
 */
public class ContextMenuDialog extends MenuDialog
{
	final AdvertCursorAdapter adapter;

	public ContextMenuDialog(AdvertCursorAdapter adapter, Activity activity, String title, List<Button> buttons)
	{
		super(activity, title, new ArrayList<Button>(buttons));
		this.adapter = adapter;
	}
}
