/*
 * Click handler for the conference-user dialog: any click starts the add-user activity and then
 * cancels that dialog.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

class AddAppUserClickListener implements View.OnClickListener {
    final AddConferenceUserDialog owner;

    AddAppUserClickListener(final AddConferenceUserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        owner.startAddUserActivity();
        owner.cancelDialog();
    }
}
