/*
 * Cancel-button handler shared by two dialogs. The constructor used decides which field is set,
 * and the other stays null. For a conference dialog a click only closes it. For a greeting
 * recorder the recorder is cancelled with true first, then the dialog closes.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener {
    final GreetingRecorder dialog;
    /** Set instead of dialog for AddConferenceUserDialog's cancel, which only closes it. */
    final AddConferenceUserDialog conferenceDialog;

    CancelClickListener2(final GreetingRecorder dialog) {
        this.dialog = dialog;
        this.conferenceDialog = null;
    }

    CancelClickListener2(final AddConferenceUserDialog dialog) {
        this.dialog = null;
        this.conferenceDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (conferenceDialog != null) {
            conferenceDialog.cancelDialog();
            return;
        }
        dialog.recorder.cancel(true);
        dialog.cancelDialog();
    }
}
