/*
 * Makes the secure-call label visible when its fade-in animation ends; start and repeat events do
 * nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the secure-call label's fade-in: the label stays shown.
 */
class FadeInListener implements Animation.AnimationListener
{
	final CallActivity activity;

	FadeInListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// This runs once the fade-in has finished, so the label's visibility is set at the end of
		// the animation.
		CallActivity.secureCallView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
