/*
 * Clears any running animation on the static synchronize button, doing nothing while that button
 * is null.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class SyncAnimationClearHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        if (SettingsMainActivity.synchronizeButton != null) {
            SettingsMainActivity.synchronizeButton.clearAnimation();
        }
    }
}
