/*
 * A ProgressBarProfile under another name: both constructors forward unchanged, so the
 * two-argument form resets progress to 0.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

public class ProgressBarViewProfile extends ProgressBarProfile
{
	public ProgressBarViewProfile(int viewId, int visibility)
	{
		super(viewId, visibility);
	}

	public ProgressBarViewProfile(int viewId, int visibility, int progress)
	{
		super(viewId, visibility, progress);
	}
}
