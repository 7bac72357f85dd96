package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

/**
 * The OK button routes through cancelDialog, so subclasses that override it change what OK does.
 */
class OkClickListener implements View.OnClickListener {
    final AlertDialogOK owner;

    OkClickListener(AlertDialogOK owner) {
        this.owner = owner;

    }

    public void onClick(View v) {
        owner.cancelDialog();
    }
}
