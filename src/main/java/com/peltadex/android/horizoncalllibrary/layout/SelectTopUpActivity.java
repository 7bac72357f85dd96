/*
 * Shows the current balance and the top-up choices, each opening another screen and closing this
 * one, with choices shown or hidden by stored settings. onCreate wires the buttons to listener
 * objects that call back into the open methods. It also copies the three gpc strings into static
 * fields that openTopUpPage later joins into a web address. State is held in static fields, so
 * showError reaches the most recently created instance. onResume rewrites the balance each time
 * the screen comes back to the front.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;

public class SelectTopUpActivity extends BaseActivity {

	// Views

	protected static TextView balanceView;
	protected static Button backButton;
	protected static Button inAppPurchasesButton;
	protected static Button sendVoucherButton;
	protected static Button ecocashButton;
	protected static Button instantTopUpButton;
	// Misc
	protected static SelectTopUpActivity instance;
	protected static String gpcHost;
	protected static String gpcPage;
	protected static String gpcParameters;

	{
		// Instance initializer: runs each time the activity is created.
		activityCode = "M";
	}

	/********************************************************************
	 * Handlers
	 ********************************************************************/
	public static final Handler balanceHandler = new TopUpLabelHandler(Looper.getMainLooper());
	protected static final Handler errorHandler = new TopUpMessageHandler(Looper.getMainLooper());
	static final Handler messageHandler = new TopUpTextHandler(Looper.getMainLooper());

	/********************************************************************
	 * Utility Functions
	 ********************************************************************/

	public static void showError(String message) {
		// Before any instance has been created, the message is dropped and no dialog appears.
		if (instance != null) {
			new AlertDialogOK(instance, "", message).show();
		}
	}

	public void BackButtonClick(View v) {
		finish();
	}

	protected void openTopUpPage() {
		String gpcURL;

		long UserExt = SettingsStore.getLong(Setting.UserExt);
		// The joined host, page and parameters act as the format string, and the user extension is
		// its only argument. With parameters "u=%s" and extension 1234, the query becomes
		// "u=1234". The gpc fields must already be loaded by onCreate, otherwise string
		// concatenation puts "null" into the address.
		gpcURL = String.format("https://" + gpcHost + gpcPage + "?" + gpcParameters, String.valueOf(UserExt));

		MainActivity.openWebView(SelectTopUpActivity.this, getResources().getString(StringResourceIds.Text_Top_Up), gpcURL);
	}

	protected void openInAppPurchases() {
		Intent inAppIntent = new Intent(this, GoogleInAppPurchasesActivity.class);
		inAppIntent.putExtra("EXTRA_COMPLETE_PURCHASE", false);
		startActivity(inAppIntent);

		// Finishing right after the start takes this screen off the back stack, so Back from the
		// purchases screen skips the top-up menu.
		finish();
	}

	protected void openVoucherTopUp() {
		Intent voucherIntent = new Intent(this, VoucherTopUpActivity.class);
		startActivity(voucherIntent);

		// Same pattern as above: the voucher screen replaces this one in the back stack.
		finish();
	}
	protected void openEcocashTopUp() {
		Intent voucherIntent = new Intent(this, EcocashTopupActivity.class);
		startActivity(voucherIntent);

		finish();
	}
	
	/********************************************************************
	 * Activity Framework
	 ********************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.select_topup);

		// Published before the views are found, so showError can already use this instance during
		// the rest of onCreate.
		instance = this;

		// Views
		balanceView = (TextView) findViewById(ViewIds.textViewCurrentBalanceAmount);

		gpcHost = this.getString(StringResourceIds.gpc_host);
		gpcPage = this.getString(StringResourceIds.gpc_page);
		gpcParameters = this.getString(StringResourceIds.gpc_parameters);

		backButton = (Button) findViewById(ViewIds.buttonBack);
		backButton.setOnClickListener(new TopUpFinishClickListener(this));

		inAppPurchasesButton = (Button) findViewById(ViewIds.buttonGoogleInAppPurchases);
		inAppPurchasesButton.setOnClickListener(new TopUpOptionOneClickListener(this));

		sendVoucherButton = (Button) findViewById(ViewIds.buttonSendVoucher);
		sendVoucherButton.setOnClickListener(new TopUpOptionTwoClickListener(this));
		
		ecocashButton = (Button) findViewById(ViewIds.buttonEcocash);
		ecocashButton.setOnClickListener(new TopUpOptionThreeClickListener(this));
		
		instantTopUpButton = (Button) findViewById(ViewIds.buttonInstantTopUp);
		instantTopUpButton.setOnClickListener(new TopUpConfirmClickListener(this));

		// Each option's visibility is set both ways on every create, so the layout's default never
		// decides it.
		if (SettingsStore.getBoolean(Setting.AllowInAppPurchases)) {
			inAppPurchasesButton.setVisibility(View.VISIBLE);
		} else {
			inAppPurchasesButton.setVisibility(View.GONE);
		}

		if (SettingsStore.getBoolean(Setting.AllowVoucherTopUp)) {
			// When voucher top-up is allowed, exactly one of the voucher and Ecocash buttons
			// shows. A topup_type equal to "ECOCASH" in any letter case, for example "ecocash",
			// picks Ecocash; any other value picks the voucher button. The string is read through
			// MainActivity's instance, which must exist at this point.
			if (MainActivity.getInstance().getResources().getString(StringResourceIds.topup_type).equalsIgnoreCase("ECOCASH")) {
				sendVoucherButton.setVisibility(View.GONE);
				ecocashButton.setVisibility(View.VISIBLE);
			} else {
				sendVoucherButton.setVisibility(View.VISIBLE);
				ecocashButton.setVisibility(View.GONE);
			}
		} else {
			// When voucher top-up is off, both buttons are hidden, whatever topup_type says.
			sendVoucherButton.setVisibility(View.GONE);
			ecocashButton.setVisibility(View.GONE);
		}

		if (SettingsStore.getBoolean(Setting.UsesGlobalPhoneCredit)) {
			instantTopUpButton.setVisibility(View.VISIBLE);
		} else {
			instantTopUpButton.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshed on every resume, so a balance changed while another screen was in front shows
		// on return.
		balanceView.setText(CallRouter.chargeCalculator.getFormattedBalance());
	}
}
