// Stand-in for the Google Play Licensing library (LVL, com.google.android.vending.licensing).
package com.google.android.vending.licensing;

/** Decides whether access is allowed; the response codes are those of LVL. */
public interface Policy
{
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;

	void processServerResponse(int response);

	boolean allowAccess();
}
