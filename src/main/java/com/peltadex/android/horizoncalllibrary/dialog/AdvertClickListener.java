/*
 * Click handler attached to the banner of a ProximityPlaybackDialog; a click on it does nothing.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

class AdvertClickListener implements View.OnClickListener {
    final ProximityPlaybackDialog owner;

    AdvertClickListener(ProximityPlaybackDialog owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
    }
}
