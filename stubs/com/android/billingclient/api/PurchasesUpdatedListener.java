// Stand-in for the Google Play Billing Library (com.android.billingclient.api), which is not
// available here. Only the members the app calls exist. See StandInPlayStore for its behaviour.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
	/** purchases is null unless the result is OK. */
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
