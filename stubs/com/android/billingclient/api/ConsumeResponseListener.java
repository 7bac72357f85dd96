// Stand-in for the Google Play Billing Library (com.android.billingclient.api), which is not
// available here. Only the members the app calls exist. See StandInPlayStore for its behaviour.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
