/*
 * Only forwards its two constructors to ProgressBar, so its drawing and progress handling are the
 * platform bar's.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The countdown shown on a self-destructing message bubble.
 */
public class CircleProgressBar extends ProgressBar
{
	public CircleProgressBar(Context context)
	{
		super(context);
	}

	/**
	 * Layout inflation calls this AttributeSet form.
	 */
	public CircleProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
