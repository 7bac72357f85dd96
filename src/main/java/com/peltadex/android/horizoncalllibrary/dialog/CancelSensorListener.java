/*
 * When the playback dialog is cancelled, stops proximity sensor updates by unregistering the given
 * listener from the shared static sensor manager.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.content.DialogInterface;

class CancelSensorListener implements DialogInterface.OnCancelListener {
    final ProximityPlaybackDialog owner;
	final ProximityPlaybackDialog sensorListener;

    CancelSensorListener(ProximityPlaybackDialog owner, ProximityPlaybackDialog sensorListener) {
        this.owner = owner;
		this.sensorListener = sensorListener;
    }

    public void onCancel(DialogInterface dialog) {
        // The manager is static and may be null, in which case there is nothing to unregister.
        if (ProximityPlaybackDialog.sensorManager != null) {
			ProximityPlaybackDialog.sensorManager.unregisterListener(sensorListener);
        }
    }

}
