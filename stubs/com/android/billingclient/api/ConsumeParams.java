// Stand-in for the Google Play Billing Library (com.android.billingclient.api), which is not
// available here. Only the members the app calls exist. See StandInPlayStore for its behaviour.
package com.android.billingclient.api;

public final class ConsumeParams
{
	private String purchaseToken;

	public String getPurchaseToken()
	{
		return purchaseToken;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private final ConsumeParams params = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken)
		{
			params.purchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build()
		{
			return params;
		}
	}
}
