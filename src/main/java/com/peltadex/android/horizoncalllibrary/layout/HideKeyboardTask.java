package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;

/**
 * A second attempt at hiding the dialpad's keyboard, scheduled from any thread; the hiding itself
 * runs on the main thread.
 */
class HideKeyboardTask implements Runnable
{
	@Override
	public void run()
	{
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			new Handler(Looper.getMainLooper()).post(this);
			return;
		}
		DialpadFragment.hideKeyboard();
	}
}
