package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Created once by MainActivity.onCreate, which keeps no reference to it. Nothing in the source
 * says what it registers, so it only holds the activity it was made for.
 */
class MainActivityHook
{
	final MainActivity activity;

	MainActivityHook(MainActivity activity)
	{
		this.activity = activity;
	}
}
