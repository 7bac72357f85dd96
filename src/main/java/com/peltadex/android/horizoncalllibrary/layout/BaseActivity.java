package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.statistics.Statistics;

/**
 * Base of the app's activities. Each subclass sets activityCode, the code of its screen, in an
 * instance initializer; a screen that sets none is not timed.
 */
public abstract class BaseActivity extends Activity
{
	protected String activityCode;

	/**
	 * Makes this activity the session's context before the subclass sets itself up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Session.setContext(this);
		super.onCreate(savedInstanceState);
	}

	/** The time on this screen counts towards the usage statistics, when the server gathers them. */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (activityCode != null)
			Statistics.startRouting(activityCode, SettingsStore.getBoolean(Setting.GatherStatistics));
	}

	@Override
	protected void onPause()
	{
		if (activityCode != null)
			Statistics.endRouting(activityCode, SettingsStore.getBoolean(Setting.GatherStatistics));
		super.onPause();
	}
}
