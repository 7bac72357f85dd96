package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Created once by MainActivity.onCreate, which keeps no reference to it. Nothing in the source
 * says what it registers, so it only holds the activity it was made for.
 */
class MainActivityObserver
{
	final MainActivity activity;

	MainActivityObserver(MainActivity activity)
	{
		this.activity = activity;
	}
}
