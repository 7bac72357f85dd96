package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * The welcome page builds with Preference_Should_Show_Welcome show before registration. Swiping it
 * away marks it seen, so MainActivity goes on to registration and does not show it again.
 */
public class WelcomeActivity extends BaseActivity {

	{
		activityCode = "G0";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.welcome);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(ViewIds.frameLayoutWelcome, new WelcomeFragment()).commit();
		}
	}

	/** Called when the welcome page is swiped away. */
	void onWelcomeDone() {
		SettingsStore.setBoolean(Setting.HasSeenWelcomeScreen, true);
		finish();
	}
}
