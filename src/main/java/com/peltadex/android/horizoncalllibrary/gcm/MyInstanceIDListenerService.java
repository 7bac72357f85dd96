package com.peltadex.android.horizoncalllibrary.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is refreshed: clears the push flags and
     * starts the registration service to fetch a new token.
     */
    @Override
    public void onTokenRefresh() {
        Session.logDebug("MyInstanceIDLS", "TokenRefresh() called!");
        SettingsStore.setBooleanByKey(Setting.UsingPushNotifications, false);
        SettingsStore.setBooleanByKey(Setting.PushNotificationTokenSent, false);
        Intent i = new Intent(this, RegistrationIntentService.class);
        startService(i);
    }
}
