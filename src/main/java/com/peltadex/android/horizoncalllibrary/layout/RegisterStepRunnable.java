package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Shows a registration step on the UI thread. The registration tasks learn the server's answer on
 * their worker thread, and fragment transactions must run on the UI thread.
 */
class RegisterStepRunnable implements Runnable
{
	final NewRegisterActivity activity;
	final int step;

	RegisterStepRunnable(NewRegisterActivity activity, int step)
	{
		this.activity = activity;
		this.step = step;
	}

	@Override
	public void run()
	{
		if (step == 2)
			activity.showRegisterTwo(true);
		else
			activity.showRegisterThree(true);
	}
}
