/*
 * Animation listener that, when a hide animation ends, removes the layout and, if a text view was
 * given, shows that text view in its place.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

final class HideLayoutAnimationListener implements Animation.AnimationListener 
{
	final LinearLayout layout;
	final TextView textView;
	
	HideLayoutAnimationListener(LinearLayout layout, TextView textView)
	{
		this.layout = layout;
		this.textView = textView;
	}
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// GONE rather than INVISIBLE, so the layout also gives up its space.
		layout.setVisibility(View.GONE);
		// The text view is optional; when it is null, nothing is revealed.
		if(textView != null)
		{
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
		
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{

	}
	
}
