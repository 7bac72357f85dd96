package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Runs on the main thread for MessagesActivity.setBusy: one run of the activity's rotate
 * animation on the refresh-status button.
 */
class StatusSpinRunnable implements Runnable
{
	final MessagesActivity activity;

	StatusSpinRunnable(MessagesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.rotateAnimation.setDuration(activity.rotationDuration);
		MessagesActivity.refreshStatusButton.startAnimation(activity.rotateAnimation);
	}
}
