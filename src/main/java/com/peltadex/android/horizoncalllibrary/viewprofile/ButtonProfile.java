package com.peltadex.android.horizoncalllibrary.viewprofile;

/**
 * A button and, when given, the drawable that becomes its background.
 */
public class ButtonProfile extends LayoutProfile
{
	public ButtonProfile(int viewId, int visibility)
	{
		super(viewId, visibility);
	}

	public ButtonProfile(int viewId, int visibility, int drawable)
	{
		super(viewId, visibility, drawable);
	}
}
