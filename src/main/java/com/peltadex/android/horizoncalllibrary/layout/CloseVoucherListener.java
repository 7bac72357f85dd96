/*
 * Closes the voucher top-up screen on tap by calling finish() on the activity passed at
 * construction. The tapped view is not used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CloseVoucherListener implements View.OnClickListener{

    final VoucherTopUpActivity activity;

    CloseVoucherListener(VoucherTopUpActivity activity){
        this.activity=activity;
    }

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
