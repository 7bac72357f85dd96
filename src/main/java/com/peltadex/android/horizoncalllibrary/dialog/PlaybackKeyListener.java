/*
 * Key listener on the playback dialog that stops playback when back is pressed.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PlaybackKeyListener implements DialogInterface.OnKeyListener {
    final ProximityPlaybackDialog owner;

    PlaybackKeyListener(ProximityPlaybackDialog owner) {
        this.owner = owner;
    }

    public boolean onKey(DialogInterface dialog,
                         int keyCode,
                         KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            owner.cancelPlayback();
        // Returns false, so the key is not consumed and the dialog's own back handling still runs.
        // The check is made for both the down and up events of a press.
        return false;
    }
}
