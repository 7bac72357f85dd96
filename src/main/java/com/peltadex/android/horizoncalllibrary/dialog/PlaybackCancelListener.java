/*
 * Cancel button handler of the playback dialog: stops any running playback and cancels the dialog
 * through cancelPlayback.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

class PlaybackCancelListener implements View.OnClickListener {
    final ProximityPlaybackDialog owner;

    PlaybackCancelListener(ProximityPlaybackDialog owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.cancelPlayback();
    }
}
