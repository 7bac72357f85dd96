package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;

/**
 * The state one view of a list row should take: its id in the row and its visibility. Subclasses
 * add the content of their kind of view.
 */
public class ViewProfile
{
	protected final int viewId;
	protected final int visibility;

	public ViewProfile(int viewId, int visibility)
	{
		this.viewId = viewId;
		this.visibility = visibility;
	}

	/** Finds the view in the row and applies the profile; a row without the view is left alone. */
	public void applyTo(View row)
	{
		View view = row.findViewById(viewId);
		if (view != null)
		{
			view.setVisibility(visibility);
			apply(view);
		}
	}

	protected void apply(View view)
	{
	}
}
