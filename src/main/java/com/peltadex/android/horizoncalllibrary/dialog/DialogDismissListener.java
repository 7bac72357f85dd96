/*
 * Resets AlertDialogOK's shared shown flag whenever a dialog is dismissed, including after cancel,
 * so the next show can display a dialog again.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final AlertDialogOK owner;

    DialogDismissListener(AlertDialogOK owner) {
        this.owner = owner;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        AlertDialogOK.dialogShown = false;
    }
}
