package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;
import android.widget.ProgressBar;

/**
 * A progress bar and its progress; without a progress it is set back to 0.
 */
public class ProgressBarProfile extends ViewProfile
{
	protected final int progress;

	public ProgressBarProfile(int viewId, int visibility)
	{
		this(viewId, visibility, 0);
	}

	public ProgressBarProfile(int viewId, int visibility, int progress)
	{
		super(viewId, visibility);
		this.progress = progress;
	}

	@Override
	protected void apply(View view)
	{
		((ProgressBar) view).setProgress(progress);
	}
}
