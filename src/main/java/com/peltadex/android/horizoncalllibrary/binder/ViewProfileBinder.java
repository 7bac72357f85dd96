package com.peltadex.android.horizoncalllibrary.binder;

import android.view.View;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfile;

import java.util.List;

/**
 * Updates the on-screen row of a list item, found by its item id (the message row id of the
 * cursor adapters), from a list of view profiles.
 */
public class ViewProfileBinder
{
	/**
	 * The row of item id among the positions first to last, or null when it is not on screen.
	 */
	public static View findView(int id, ListView list, int first, int last)
	{
		if (list == null)
		{
			return null;
		}
		for (int position = first; position <= last; position++)
		{
			if (position >= 0 && position < list.getCount() && list.getItemIdAtPosition(position) == id)
			{
				return list.getChildAt(position - list.getFirstVisiblePosition());
			}
		}
		return null;
	}

	public static void applyProfiles(int id, ListView list, int first, int last, List profiles)
	{
		View row = findView(id, list, first, last);
		if (row != null)
		{
			for (Object profile : profiles)
			{
				((ViewProfile) profile).applyTo(row);
			}
		}
	}

	public static void bindProfiles(int id, ListView list, int first, int last, List profiles)
	{
		applyProfiles(id, list, first, last, profiles);
	}
}
