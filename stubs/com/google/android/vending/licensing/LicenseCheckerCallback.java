// Stand-in for the Google Play Licensing library (LVL, com.google.android.vending.licensing).
package com.google.android.vending.licensing;

/** Receives the answer of a licence check. The int is the Policy response code. */
public interface LicenseCheckerCallback
{
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
