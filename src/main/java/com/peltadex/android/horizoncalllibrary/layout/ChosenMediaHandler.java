/*
 * Refreshes the label showing the chosen custom progress media on the looper passed in, so other
 * threads can trigger the update by sending this handler a message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

final class ChosenMediaHandler extends Handler {
    ChosenMediaHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            String info = (String) msg.obj;
            // The text comes from the stored setting, not from the message payload, and is passed
            // through displayFileName first.
            SettingsFragment.chosenCustomProgressMediaText.setText(SettingsFragment.displayFileName(SettingsStore.getString(Setting.ChosenCustomProgressMedia)));
        } catch (Exception e) {
            Session.logError(SettingsFragment.TAG, "Update chosen custom progress media from text field from handler failed.", e);
        }
    }
}
