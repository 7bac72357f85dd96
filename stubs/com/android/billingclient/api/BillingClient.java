// Stand-in for the Google Play Billing Library (com.android.billingclient.api), which is not
// available here. Only the members the app calls exist. See StandInPlayStore for its behaviour.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * The app's connection to Google Play billing. Here it is always the stand-in store
 * (StandInPlayStore), which answers every purchase as not paid unless a test allowed payment.
 */
public abstract class BillingClient
{
	public @interface SkuType
	{
		String INAPP = "inapp";
	}

	public @interface BillingResponseCode
	{
		int SERVICE_UNAVAILABLE = 2;
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	public abstract void startConnection(BillingClientStateListener listener);

	public abstract void endConnection();

	public abstract boolean isReady();

	public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

	public abstract Purchase.PurchasesResult queryPurchases(String skuType);

	public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

	public static final class Builder
	{
		private PurchasesUpdatedListener listener;

		private Builder()
		{
		}

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases()
		{
			return this;
		}

		public BillingClient build()
		{
			if (listener == null)
			{
				throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			}
			return new StandInPlayStore.Client(listener);
		}
	}
}
