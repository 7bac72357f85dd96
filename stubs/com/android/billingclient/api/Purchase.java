// Stand-in for the Google Play Billing Library (com.android.billingclient.api), which is not
// available here. Only the members the app calls exist. See StandInPlayStore for its behaviour.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** One purchase as Google Play reports it: its JSON receipt and signature. */
public class Purchase
{
	public @interface PurchaseState
	{
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}

	public String getSku()
	{
		return json.optString("productId");
	}

	public String getOrderId()
	{
		return json.optString("orderId");
	}

	public String getPurchaseToken()
	{
		return json.optString("purchaseToken", json.optString("token"));
	}

	public int getPurchaseState()
	{
		return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
	}

	public static class PurchasesResult
	{
		private final BillingResult billingResult;
		private final List<Purchase> purchases;

		public PurchasesResult(BillingResult billingResult, List<Purchase> purchases)
		{
			this.billingResult = billingResult;
			this.purchases = purchases;
		}

		public int getResponseCode()
		{
			return billingResult.getResponseCode();
		}

		public BillingResult getBillingResult()
		{
			return billingResult;
		}

		public List<Purchase> getPurchasesList()
		{
			return purchases;
		}
	}
}
