package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

/**
 * Voucher top-up: the user types a voucher code, VoucherSubmitListener sends it with a
 * VoucherTopUpTask, and the task reports the new balance through balanceHandler and clears the
 * field through completionHandler.
 */
public class VoucherTopUpActivity extends BaseActivity {

	{
		activityCode = "M1";
	}

	protected static VoucherTopUpActivity instance;
	protected static EditText voucherInput;
	protected static TextView balanceView;
	protected static String invalidVoucherMessage;

	/** msg.obj is the formatted new balance. */
	public static final Handler balanceHandler = new StatusMessageHandler(Looper.getMainLooper());
	public static final Handler completionHandler = new ClearInputHandler();
	protected static final Handler errorHandler = new ErrorMessageHandler(Looper.getMainLooper());

	/**
	 * Nothing is shown before onCreate has stored an instance.
	 */
	public static void showError(String message) {
		if (instance != null && !instance.isFinishing()) {
			new AlertDialogOK(instance, "", message).show();
		}
	}

	/** Shows the error on the main thread, whichever thread asks. */
	void postError(String message) {
		Message msg = new Message();
		msg.obj = message;
		errorHandler.sendMessage(msg);
	}

	/**
	 * Vouchers are often printed in groups ("1234-5678 9012"); the code sent is the characters
	 * without spaces or hyphens.
	 */
	String normalizeVoucher(String voucher) {
		return voucher.replace(" ", "").replace("-", "").trim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.voucher_topup);
		instance = this;

		invalidVoucherMessage = getString(StringResourceIds.Error_Invalid_Voucher_Format);

		voucherInput = (EditText) findViewById(ViewIds.editTextVoucherCode);
		voucherInput.setOnFocusChangeListener(new ClearOnFocusListener(this));
		balanceView = (TextView) findViewById(ViewIds.textViewCurrentBalanceAmount);

		Button submitButton = (Button) findViewById(ViewIds.buttonTopUp);
		submitButton.setOnClickListener(new VoucherSubmitListener(this));
		Button backButton = (Button) findViewById(ViewIds.buttonBack);
		backButton.setOnClickListener(new CloseVoucherListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		balanceView.setText(CallRouter.chargeCalculator.getFormattedBalance());
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
