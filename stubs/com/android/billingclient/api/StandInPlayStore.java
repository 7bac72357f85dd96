// Stand-in for the Google Play store's billing service, reached through the Play Billing Library
// stand-in in this package. Not part of the real library.
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * There is no Play store here, so nobody can pay: every purchase flow ends as cancelled by the
 * user, and no purchase (and so no credit) comes of it. Only a test may let one purchase through,
 * with payNextPurchase(); the purchase is then owned until it is consumed, as on Google Play.
 */
public final class StandInPlayStore
{
	private static boolean payNext;
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private StandInPlayStore()
	{
	}

	/** For tests: the next purchase flow is paid for. */
	public static synchronized void payNextPurchase()
	{
		payNext = true;
	}

	/** For tests: the purchases bought and not consumed yet. */
	public static synchronized List<Purchase> ownedPurchases()
	{
		return new ArrayList<Purchase>(owned.values());
	}

	/**
	 * The store's answer to a seller's server asking about a purchase (as Google Play's developer
	 * API does): true while the purchase of that product with that token is paid and not consumed.
	 */
	public static synchronized boolean isPaid(String purchaseToken, String sku)
	{
		Purchase p = owned.get(purchaseToken);
		return p != null && p.getSku().equals(sku) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
	}

	/** For tests: forgets every purchase and any payment allowed. */
	public static synchronized void reset()
	{
		payNext = false;
		owned.clear();
	}

	private static BillingResult result(int code, String message)
	{
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
	}

	static final class Client extends BillingClient
	{
		private final PurchasesUpdatedListener listener;
		private boolean ready;

		Client(PurchasesUpdatedListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void startConnection(BillingClientStateListener stateListener)
		{
			ready = true;
			stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
		}

		@Override
		public void endConnection()
		{
			ready = false;
		}

		@Override
		public boolean isReady()
		{
			return ready;
		}

		@Override
		public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
		{
			if (!ready)
			{
				return result(BillingResponseCode.SERVICE_UNAVAILABLE, "Not connected");
			}
			if (params.getSku() == null || params.getSku().length() == 0)
			{
				return result(BillingResponseCode.DEVELOPER_ERROR, "No product given");
			}
			Purchase purchase = null;
			int code;
			synchronized (StandInPlayStore.class)
			{
				for (Purchase p : owned.values())
				{
					if (p.getSku().equals(params.getSku()))
					{
						return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
					}
				}
				if (payNext)
				{
					payNext = false;
					purchase = newPurchase(activity, params.getSku());
					owned.put(purchase.getPurchaseToken(), purchase);
					code = BillingResponseCode.OK;
				}
				else
				{
					code = BillingResponseCode.USER_CANCELED;
				}
			}
			List<Purchase> purchases = null;
			if (purchase != null)
			{
				purchases = new ArrayList<Purchase>();
				purchases.add(purchase);
			}
			listener.onPurchasesUpdated(result(code, code == BillingResponseCode.OK ? "" : "Not paid"), purchases);
			return result(BillingResponseCode.OK, "");
		}

		private static Purchase newPurchase(Activity activity, String sku)
		{
			try
			{
				JSONObject json = new JSONObject();
				String token = UUID.randomUUID().toString();
				json.put("orderId", "GPA." + token.substring(0, 8));
				json.put("packageName", activity.getPackageName());
				json.put("productId", sku);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("purchaseState", 0);
				json.put("purchaseToken", token);
				return new Purchase(json.toString(), "");
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Purchase.PurchasesResult queryPurchases(String skuType)
		{
			if (!ready)
			{
				return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_UNAVAILABLE, "Not connected"), null);
			}
			return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), ownedPurchases());
		}

		@Override
		public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener)
		{
			boolean removed;
			synchronized (StandInPlayStore.class)
			{
				removed = owned.remove(params.getPurchaseToken()) != null;
			}
			consumeListener.onConsumeResponse(
					result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""),
					params.getPurchaseToken());
		}
	}
}
