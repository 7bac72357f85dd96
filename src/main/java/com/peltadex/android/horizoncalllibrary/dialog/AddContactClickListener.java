/*
 * Click handler for the conference-user dialog: any click starts the add-contact activity and then
 * cancels that dialog.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

class AddContactClickListener implements View.OnClickListener {
    final AddConferenceUserDialog owner;

    AddContactClickListener(final AddConferenceUserDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        owner.startAddContactActivity();
        owner.cancelDialog();
    }
}
