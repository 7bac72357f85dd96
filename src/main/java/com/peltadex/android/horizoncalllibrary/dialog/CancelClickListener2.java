package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

/**
 * Stops the recorder task first, then closes the greeting dialog.
 */
class CancelClickListener2 implements View.OnClickListener {
    final GreetingRecorder dialog;

    CancelClickListener2(final GreetingRecorder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.recorder.cancel(true);
        dialog.cancelDialog();
    }
}
