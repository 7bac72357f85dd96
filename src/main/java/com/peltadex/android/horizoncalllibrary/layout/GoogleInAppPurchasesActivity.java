/*
 * Lets the user pick a product id and buy it through the Play billing library, then passes each
 * paid purchase's receipt to the server and consumes it once accepted. onCreate builds the list
 * from a setting and opens the billing connection, and onBillingSetupFinished may go straight to
 * completeOwnedPurchases. Purchases come in through onPurchasesUpdated or queryPurchases and all
 * pass through verify, which either starts a ReceiptCheck or consumes a token already accepted.
 * onConsumeResponse drops the token and clears the pending flag once the store holds nothing, so
 * verifiedTokens is the state shared across these steps.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.PurchaseVerifyTask;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Buys call credit through Google Play. The products are the ids the server sends in
 * Setting.GoogleItemIDs. A paid purchase is pending (Setting.HasPendingGooglePurchases) until the
 * server has checked its receipt and credited the account (PurchaseVerifyTask); the purchase is
 * then consumed so it can be bought again. Started with EXTRA_COMPLETE_PURCHASE true, it goes
 * straight to the purchases still owned and completes them.
 */
public class GoogleInAppPurchasesActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener {

	{
		// Set in an instance initializer, so it holds from construction on, before any lifecycle
		// method runs.
		activityCode = "M2";
	}

	static final String TAG = GoogleInAppPurchasesActivity.class.getName();
	/**
	 * Intent extra read in onCreate; when true, onBillingSetupFinished completes owned purchases
	 * as soon as billing connects.
	 */
	public static final String EXTRA_COMPLETE_PURCHASE = "EXTRA_COMPLETE_PURCHASE";

	/**
	 * Built and connected in onCreate and disconnected in onDestroy; every billing callback below
	 * comes from it.
	 */
	protected BillingClient billingClient;
	protected ListView productList;
	/**
	 * Product ids in list order; the adapter wraps this same list, so a row position from
	 * onItemClick indexes it directly.
	 */
	protected final List<String> products = new ArrayList<String>();
	/**
	 * Null until a row is tapped; purchase() will not start a flow while it is null.
	 */
	protected String selectedProduct;
	/** Tokens of purchases whose receipt the server accepted, waiting to be consumed. */
	protected final Set<String> verifiedTokens = new HashSet<String>();
	protected boolean completePurchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.google_in_app_purchases);
		completePurchase = getIntent().getBooleanExtra(EXTRA_COMPLETE_PURCHASE, false);

		// Ids may be separated by commas, semicolons or bars; each piece is trimmed and blanks
		// dropped, so "a, b;;c" gives a, b and c, and an empty setting gives no products.
		for (String id : SettingsStore.getString(Setting.GoogleItemIDs).split("[,;|]")) {
			if (id.trim().length() > 0) {
				products.add(id.trim());
			}
		}
		productList = (ListView) findViewById(ViewIds.listViewProducts);
		// With no ids, the empty-text view shows in place of the list.
		productList.setEmptyView(findViewById(ViewIds.textViewEmpty));
		productList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		productList.setAdapter(new ArrayAdapter<String>(this, LayoutResources.google_product_listitem,
				ViewIds.textViewProductID, products));
		productList.setOnItemClickListener(this);

		findViewById(ViewIds.linearLayoutBack).setOnClickListener(this);
		((Button) findViewById(ViewIds.buttonPurchase)).setOnClickListener(this);
		((Button) findViewById(ViewIds.buttonGetPurchases)).setOnClickListener(this);
		((Button) findViewById(ViewIds.buttonConsume)).setOnClickListener(this);

		// enablePendingPurchases lets unpaid purchases be delivered; verify leaves them alone
		// until their state is PURCHASED.
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		// The result of connecting arrives later, in onBillingSetupFinished.
		billingClient.startConnection(this);
	}

	@Override
	protected void onDestroy() {
		if (billingClient != null) {
			billingClient.endConnection();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedProduct = products.get(position);
		productList.setItemChecked(position, true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.linearLayoutBack) {
			finish();
		} else if (id == ViewIds.buttonPurchase) {
			purchase();
		} else if (id == ViewIds.buttonGetPurchases) {
			completeOwnedPurchases();
		} else if (id == ViewIds.buttonConsume) {
			// Loops over a copy of the set, so removals from verifiedTokens cannot disturb the
			// iteration.
			for (String token : new ArrayList<String>(verifiedTokens)) {
				consume(token);
			}
		}
	}

	protected void purchase() {
		if (selectedProduct == null) {
			showMessage(getString(StringResourceIds.Text_Purchase_Package));
			return;
		}
		// Only tells whether the purchase sheet could open; the purchase itself is reported later
		// to onPurchasesUpdated.
		BillingResult result = billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
				.setSku(selectedProduct).setType(BillingClient.SkuType.INAPP).build());
		if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			// Bought before but never credited or consumed: complete that purchase first.
			completeOwnedPurchases();
		} else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			showMessage(getString(StringResourceIds.Text_Top_Up_Failed));
		}
	}

	/** Sends the receipt of every purchase still owned to the server. */
	protected void completeOwnedPurchases() {
		// Reads the in-app purchases the store still holds for this app; a purchase stays there
		// until it is consumed.
		Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if (owned.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			showMessage(getString(StringResourceIds.Text_Top_Up_Failed));
			return;
		}
		List<Purchase> purchases = owned.getPurchasesList();
		// The pending flag follows whether anything is still owned, paid or not; a null or empty
		// list clears it.
		SettingsStore.setBoolean(Setting.HasPendingGooglePurchases, purchases != null && !purchases.isEmpty());
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				verify(purchase);
			}
		}
	}

	/**
	 * Routes one purchase: unpaid ones wait, tokens the server already accepted are consumed again
	 * without a second check, and the rest go to ReceiptCheck.
	 */
	protected void verify(Purchase purchase) {
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			// Payment not made yet (e.g. a cash payment still open); completed on a later visit.
			return;
		}
		if (verifiedTokens.contains(purchase.getPurchaseToken())) {
			consume(purchase.getPurchaseToken());
			return;
		}
		// The cast passes the empty array as the varargs array itself rather than as one element
		// of it.
		new ReceiptCheck(this, purchase).executeTask((Object[]) new String[0]);
	}

	protected void consume(String purchaseToken) {
		// The outcome comes back to onConsumeResponse together with the same token.
		billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), this);
	}

	protected void showMessage(String message) {
		// A finishing activity cannot show a dialog, so the message is dropped then.
		if (!isFinishing()) {
			new AlertDialogOK(this, getString(StringResourceIds.Text_Google_In_App_Purchase), message).show();
		}
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		// A failed connection is reported; on success, owned purchases are completed at once only
		// when the activity was started with EXTRA_COMPLETE_PURCHASE.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			showMessage(getString(StringResourceIds.Text_Top_Up_Failed));
		} else if (completePurchase) {
			completeOwnedPurchases();
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		// Only logged; no reconnect is tried here.
		Session.logDebug(TAG, "Billing service disconnected");
	}

	/** A purchase flow ended. Only a paid purchase goes on to the receipt check. */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Any other response, a user cancel included, or a null list shows the failure message;
		// each delivered purchase sets the pending flag before its check, so a check that never
		// finishes leaves it set.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				SettingsStore.setBoolean(Setting.HasPendingGooglePurchases, true);
				verify(purchase);
			}
		} else {
			showMessage(getString(StringResourceIds.Text_Top_Up_Failed));
		}
	}

	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		// ITEM_NOT_OWNED is handled like success, because the purchase is already gone and its
		// token can be dropped.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
				|| billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
			verifiedTokens.remove(purchaseToken);
			Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
			// The flag is cleared only when the store returns an empty list; a null list leaves it
			// unchanged.
			if (owned.getPurchasesList() != null && owned.getPurchasesList().isEmpty()) {
				SettingsStore.setBoolean(Setting.HasPendingGooglePurchases, false);
			}
		}
	}

	/** The server's check of one receipt; an accepted purchase is consumed. */
	static class ReceiptCheck extends PurchaseVerifyTask {
		final GoogleInAppPurchasesActivity owner;

		ReceiptCheck(GoogleInAppPurchasesActivity owner, Purchase purchase) {
			// Hands the server the purchase's product id, token, original JSON and signature.
			super(owner, purchase.getSku(), purchase.getPurchaseToken(), purchase.getOriginalJson(),
					purchase.getSignature());
			this.owner = owner;
		}

		@Override
		protected void onVerified() {
			super.onVerified();
			// Recorded before consuming, so if consuming fails the token stays and a later verify
			// or the Consume button retries without another server check.
			owner.verifiedTokens.add(purchaseToken);
			owner.consume(purchaseToken);
		}
	}
}
