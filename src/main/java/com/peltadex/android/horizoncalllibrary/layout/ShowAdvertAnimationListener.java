/*
 * Animation callback that drives an advert countdown one step at a time: when one tick's animation
 * ends, it asks the activity to start the next tick with one fewer remaining.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;

class ShowAdvertAnimationListener implements AnimationListener
{
	final ShowAdvertActivity activity;
	final Button button;
	/**
	 * Count for the tick just shown; the next call receives this minus one, so 3 leads to 2.
	 */
	final int remaining;

	ShowAdvertAnimationListener(ShowAdvertActivity activity, Button button, int remaining)
	{
		this.activity = activity;
		this.button = button;
		this.remaining = remaining;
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
		activity.startCountdown(button, remaining - 1);
	}
}
