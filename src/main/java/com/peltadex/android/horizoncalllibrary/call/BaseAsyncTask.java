package com.peltadex.android.horizoncalllibrary.call;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks, on the raw AsyncTask: subclasses override
 * doInBackground(Object[]), onPostExecute(Object) and onProgressUpdate(Object[]).
 * The typed hooks below do nothing here. A subclass that overrides one also calls it itself,
 * because an override may call super.onPostExecute and the like, which must not lead back to it.
 */
public abstract class BaseAsyncTask extends AsyncTask
{
	/**
	 * Starts the task on the thread pool, so it runs alongside other tasks rather than waiting for
	 * them (a task such as the registration loop never ends).
	 */
	public void executeTask(Object... params)
	{
		executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Posts progress to the UI thread (onProgressUpdate gets the String[]). Public, unlike
	 * AsyncTask's, so a task's helpers (e.g. RingingTimeoutTask) can post for it.
	 */
	public void publishProgress(String... values)
	{
		super.publishProgress((Object[]) values);
	}

	/** Redraws the screens that show what the task changed. */
	protected void refreshUi()
	{
	}

	protected void handlePostExecute(Integer result)
	{
	}

	protected void handleProgress(String... values)
	{
	}

	protected void handleCancelled(Integer result)
	{
	}
}
