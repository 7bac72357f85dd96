/*
 * Empties the shared voucher input whenever the field gains focus. Losing focus leaves the text
 * unchanged, and the stored activity is never read.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ClearOnFocusListener implements View.OnFocusChangeListener{
    final VoucherTopUpActivity activity;

    ClearOnFocusListener(VoucherTopUpActivity activity){
        this.activity=activity;
    }

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus){
			VoucherTopUpActivity.voucherInput.setText("");
		}
	}
}
