/*
 * OK-button handler for GreetingRecorder. Each click moves the recorder one step through its
 * states by calling advance with the stored activity.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.view.View;

class GreetingClickListener implements View.OnClickListener {
    final GreetingRecorder dialog;
    final GreetingRecorder target;
    final Activity activity;
    final GreetingRecorder owner;

    GreetingClickListener(final GreetingRecorder dialog, final GreetingRecorder target,
                          final Activity activity) {
        this.dialog = dialog;
        this.target = target;
        this.activity = activity;
        // owner is the same object as target. The dialog field is stored but not read in this
        // class.
        this.owner = this.target;
    }

    @Override
    public void onClick(final View v) {
        owner.advance(activity);
    }
}
