/*
 * Carries the text for a row's TextView; ViewProfile.applyTo sets the visibility, then apply sets
 * the text.
 */
package com.peltadex.android.horizoncalllibrary.viewprofile;

import android.view.View;
import android.widget.TextView;

public class TextViewProfile extends ViewProfile
{
	protected final String text;

	public TextViewProfile(int viewId, int visibility, String text)
	{
		super(viewId, visibility);
		this.text = text;
	}

	/**
	 * A view under viewId that is not a TextView throws ClassCastException here.
	 */
	@Override
	protected void apply(View view)
	{
		((TextView) view).setText(text);
	}
}
