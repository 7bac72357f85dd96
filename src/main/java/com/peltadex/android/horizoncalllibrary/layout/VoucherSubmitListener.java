/*
 * Submits the typed voucher code. An empty input posts the invalid-voucher error and stops.
 * Otherwise the activity normalizes the code and a VoucherTopUpTask starts on the screen's static
 * instance with no extra arguments.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.call.VoucherTopUpTask;

class VoucherSubmitListener implements View.OnClickListener{
	final VoucherTopUpActivity activity;

    VoucherSubmitListener(VoucherTopUpActivity activity){
        this.activity=activity;
    }

	@Override
	public void onClick(View v) {
		try {
			if (StringUtils.isEmpty(VoucherTopUpActivity.voucherInput.getText().toString())){
				activity.postError(VoucherTopUpActivity.invalidVoucherMessage);
				return;
			}
		} catch (NumberFormatException e) {
			// This path shows the same error directly rather than posting it.
			VoucherTopUpActivity.showError(VoucherTopUpActivity.invalidVoucherMessage);
			return;
		}
		final String number = activity.normalizeVoucher(VoucherTopUpActivity.voucherInput.getText().toString());
        VoucherTopUpTask tuat = new VoucherTopUpTask(VoucherTopUpActivity.instance,number);
        tuat.executeTask(new String[]{});
	}
}
