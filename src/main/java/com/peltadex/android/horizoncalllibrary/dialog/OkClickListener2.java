package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

/**
 * Opens the add-user screen first, then closes this dialog.
 */
class OkClickListener2 implements View.OnClickListener {
    final AddConferenceUserDialog owner;

    OkClickListener2(final AddConferenceUserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        owner.startAddUserActivity();
        owner.cancelDialog();
    }
}
