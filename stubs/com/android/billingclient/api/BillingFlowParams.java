// Stand-in for the Google Play Billing Library (com.android.billingclient.api), which is not
// available here. Only the members the app calls exist. See StandInPlayStore for its behaviour.
package com.android.billingclient.api;

/** Which product a purchase flow buys. */
public final class BillingFlowParams
{
	private String sku;
	private String skuType;

	public String getSku()
	{
		return sku;
	}

	public String getSkuType()
	{
		return skuType;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSku(String sku)
		{
			params.sku = sku;
			return this;
		}

		public Builder setType(String type)
		{
			params.skuType = type;
			return this;
		}

		public BillingFlowParams build()
		{
			return params;
		}
	}
}
