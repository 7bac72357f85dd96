package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the charge type's fade-out, while the secure-call label fades in over it: the charge type
 * stays hidden, keeping its place.
 */
class FadeOutListener implements Animation.AnimationListener
{
	final CallActivity activity;

	FadeOutListener(CallActivity activity)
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
		CallActivity.chargeTypeView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
