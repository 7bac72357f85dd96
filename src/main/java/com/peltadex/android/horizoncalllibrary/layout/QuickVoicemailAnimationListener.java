/*
 * Forwards only the end of an animation to QuickVoicemailActivity.onAnimationFinished; start and
 * repeat events are ignored and change nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;

class QuickVoicemailAnimationListener implements Animation.AnimationListener
{
	final QuickVoicemailActivity activity;
	
	QuickVoicemailAnimationListener(QuickVoicemailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		activity.onAnimationFinished();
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
