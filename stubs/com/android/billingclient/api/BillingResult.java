// Stand-in for the Google Play Billing Library (com.android.billingclient.api), which is not
// available here. Only the members the app calls exist. See StandInPlayStore for its behaviour.
package com.android.billingclient.api;

/** The response code of a billing call, with a text for developers. */
public final class BillingResult
{
	private int responseCode;
	private String debugMessage = "";

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getDebugMessage()
	{
		return debugMessage;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private final BillingResult result = new BillingResult();

		public Builder setResponseCode(int responseCode)
		{
			result.responseCode = responseCode;
			return this;
		}

		public Builder setDebugMessage(String debugMessage)
		{
			result.debugMessage = debugMessage;
			return this;
		}

		public BillingResult build()
		{
			return result;
		}
	}
}
