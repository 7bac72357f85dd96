/*
 * Shows three privacy toggles, each with its own listener: online status, typing and seen notices,
 * and SMS capture. A back button closes the screen. onResume reloads all three from SettingsStore,
 * so values changed elsewhere show on return.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class SettingsPrivacyActivity extends BaseActivity {

    // Views
    protected Button backButton;
    protected ToggleButton shareOnlineStatusToggle;
    protected ToggleButton sendTypingToggle;
    protected ToggleButton captureSmsToggle;

    protected void refreshToggles() {
        // Listeners are attached in onCreate before this runs, so a toggle whose stored value
        // differs from its current state also calls its listener.
        shareOnlineStatusToggle.setChecked(SettingsStore.getBoolean(Setting.ShareOnlineStatus));
        sendTypingToggle.setChecked(SettingsStore.getBoolean(Setting.SendTypingAndSeen));
        captureSmsToggle.setChecked(SettingsStore.getBoolean(Setting.CaptureSMS));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.settings_privacy);

        // Views
        backButton = (Button) findViewById(ViewIds.buttonBack);
        backButton.setOnClickListener(new SettingsPrivacyFinishListener(this));

        shareOnlineStatusToggle = (ToggleButton) findViewById(ViewIds.toggleButtonShareOnlineStatus);
        sendTypingToggle = (ToggleButton) findViewById(ViewIds.toggleButtonSendTypingStatus);
        captureSmsToggle = (ToggleButton) findViewById(ViewIds.toggleButtonCaptureSMS);

        shareOnlineStatusToggle.setOnCheckedChangeListener(new SettingsPrivacyShareStatusListener(this));

        sendTypingToggle.setOnCheckedChangeListener(new SettingsPrivacyTypingListener(this));
        captureSmsToggle.setOnCheckedChangeListener(new SettingsPrivacySmsListener(this));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first, so onCreate leaves the toggle states to this
        // call.
        refreshToggles();
    }
}
