/*
 * Forces a fresh sync: it marks the registration refresh as not completed, sets the next
 * registration type to Sync and restarts registration through MainActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;

class SyncRefreshClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    SyncRefreshClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Cleared first, so the flag is already false when the restart begins.
        SettingsStore.setBoolean(Setting.RegisterRefreshCompleted, false);
        PushRegistrationTask.setRegistrationType(ClientEvent.Sync);
        MainActivity.restartRegistration();
    }
}
