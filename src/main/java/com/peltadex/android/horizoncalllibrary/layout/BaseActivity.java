package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Base of the app's activities. Each subclass sets activityCode, the code of its screen, in a static
 * initializer.
 */
public abstract class BaseActivity extends Activity
{
	protected static String activityCode;

	/**
	 * Makes this activity the session's context before the subclass sets itself up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Session.setContext(this);
		super.onCreate(savedInstanceState);
	}
}
