/*
 * Runnable for the end of a call: it marks the register refresh as not completed, sets the push
 * registration type to EndCall and opens the main screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;

class EndCallRunnable implements Runnable {

	final CallActivity activity;
	
	EndCallRunnable(CallActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void run() {
        // Both settings are written before openMain, so they are already in place when the main
        // screen is opened.
        SettingsStore.setBoolean(Setting.RegisterRefreshCompleted, false);
        PushRegistrationTask.setRegistrationType(ClientEvent.EndCall);
        MainActivity.openMain();
    }

	
}
