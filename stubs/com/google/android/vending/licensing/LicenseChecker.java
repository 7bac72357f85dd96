// Stand-in for the Google Play Licensing library (LVL, com.google.android.vending.licensing).
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Licence checker with no licensing service behind it: every check is refused. The policy records
 * NOT_LICENSED and the callback's dontAllow(Policy.NOT_LICENSED) is answered asynchronously on the
 * main thread, as a reply from the service would arrive after checkAccess returns.
 */
public class LicenseChecker
{
	private final Policy policy;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean destroyed;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
		this.policy = policy;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback)
	{
		handler.post(new Refusal(this, callback));
	}

	public synchronized void onDestroy()
	{
		destroyed = true;
	}

	synchronized void refuse(LicenseCheckerCallback callback)
	{
		if (destroyed)
			return;
		policy.processServerResponse(Policy.NOT_LICENSED);
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	private static final class Refusal implements Runnable
	{
		private final LicenseChecker checker;
		private final LicenseCheckerCallback callback;

		Refusal(LicenseChecker checker, LicenseCheckerCallback callback)
		{
			this.checker = checker;
			this.callback = callback;
		}

		@Override
		public void run()
		{
			checker.refuse(callback);
		}
	}
}
