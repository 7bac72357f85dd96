package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

/**
 * The OK button routes through confirmDialog, which closes through cancelDialog unless a subclass
 * overrides it; subclasses that override either change what OK does.
 */
class OkClickListener implements View.OnClickListener {
    final AlertDialogOK owner;

    OkClickListener(AlertDialogOK owner) {
        this.owner = owner;

    }

    public void onClick(View v) {
        owner.confirmDialog();
    }
}
