package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;

/**
 * A layout and, when given, the drawable that becomes its background.
 */
public class LayoutProfile extends ViewProfile
{
	protected final int drawable;

	public LayoutProfile(int viewId, int visibility)
	{
		this(viewId, visibility, 0);
	}

	public LayoutProfile(int viewId, int visibility, int drawable)
	{
		super(viewId, visibility);
		this.drawable = drawable;
	}

	@Override
	protected void apply(View view)
	{
		if (drawable != 0)
		{
			view.setBackgroundResource(drawable);
		}
	}
}
