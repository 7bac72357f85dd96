/*
 * Animation callback that hides the quick message activity's panel once its animation ends; the
 * start and repeat callbacks do nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener implements Animation.AnimationListener
{
	final QuickMessageActivity activity;

	HideViewAnimationListener(QuickMessageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// The panel is set to GONE after the animation, so it stops taking layout space.
		activity.panel.setVisibility(View.GONE);
	}

}
