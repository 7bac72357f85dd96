package com.peltadex.android.horizoncalllibrary.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;

/**
 * IntentService responsible for handling GCM token registration.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getName();
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * Marks the registration as not refreshed and asks the main activity to
     * refresh it with the push notification token.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(final String token) {
        Session.logDebug(TAG, "Sending token to server.");
        SettingsStore.setBooleanByKey(Setting.RegisterRefreshCompleted, false);
        PushRegistrationTask.setRegistrationType(ClientEvent.PushNotificationToken);
        MainActivity.restartRegistration();
    }

    /**
     * @param intent Intent being passed in.
     * @see IntentService#onHandleIntent(Intent)
     * Fetches a GCM token, passes it on and stores it in the client settings store.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            String senderId = getString(StringResourceIds.gcm_defaultSenderId);
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(senderId, "GCM", null);
            Session.logDebug(TAG, "It is actually being launched...");

            sendTokenToServer(token);

            SettingsStore.setBooleanByKey(Setting.UsingPushNotifications, true);
            SettingsStore.setBooleanByKey(Setting.PushNotificationTokenSent, true);
            SettingsStore.setString(Setting.PushNotificationToken, token);

        } catch (Exception e) {
            Session.logError(TAG, "Failed to complete token refresh", e);
            // Without a stored token, push notifications are marked as not in use.
            String  token = SettingsStore.getString(Setting.PushNotificationToken);
            if (StringUtils.isEmpty(token)) {
                SettingsStore.setBooleanByKey(Setting.UsingPushNotifications, false);
                SettingsStore.setBooleanByKey(Setting.PushNotificationTokenSent, false);
            }
        }
    }

}
