package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

/**
 * The cancel button dismisses the dialog: an OutOfCreditDialog through dismiss, a CancelDialog
 * through dismissDialog, which its subclasses extend (FinishAppDialog also closes the app).
 */
class CancelClickListener implements View.OnClickListener {
    final OutOfCreditDialog owner;
    final CancelDialog cancelDialog;

    CancelClickListener(OutOfCreditDialog owner) {
        this.owner = owner;
        this.cancelDialog = null;
    }

    CancelClickListener(CancelDialog owner) {
        this.owner = null;
        this.cancelDialog = owner;
    }

    public void onClick(View v) {
        if (cancelDialog != null) {
            cancelDialog.dismissDialog();
            return;
        }
        owner.dismiss();
    }
}
