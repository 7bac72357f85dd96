package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.TopUpTask;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

/**
 * Mobile-money (Ecocash) top-up, used when the topup_type resource says ECOCASH. Each
 * denomination button asks the REST top-up endpoint for a payment of its amount, shown on the
 * button; the payment is then confirmed on the phone ("Pending") and the credit arrives with the
 * next balance from the server.
 */
public class EcocashTopupActivity extends BaseActivity implements View.OnClickListener {

	{
		activityCode = "M3";
	}

	protected TextView balanceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.ecocash_topup);
		balanceView = (TextView) findViewById(ViewIds.textViewCurrentBalanceAmount);
		findViewById(ViewIds.linearLayoutBack).setOnClickListener(this);
		// The six buttons have consecutive ids (see ViewIds).
		for (int id = ViewIds.buttonDenom1; id <= ViewIds.buttonDenom6; id++) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		balanceView.setText(CallRouter.chargeCalculator.getFormattedBalance());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.linearLayoutBack) {
			finish();
			return;
		}
		String amount = ((Button) v).getText().toString().trim();
		new TopUpTask(this, "?type=ECOCASH&amount=" + amount).executeTask((Object[]) new String[0]);
	}
}
