package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

import java.lang.ref.WeakReference;

public abstract class ActivityAsyncTask extends BaseAsyncTask
{
	/*
	 * This is a type of base async task that includes a weakrefrence to the activity that called it.
	 */
	protected WeakReference activityRef;
	protected ProgressDialog progressDialog;

	public ActivityAsyncTask(Activity activity, boolean showProgress)
	{
		activityRef = new WeakReference(activity);
		if(showProgress)
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(activity.getResources().getString(StringResourceIds.Text_Please_Wait));
		}
	}

	/**
	 * Returns true if the weak referenced object is still valid.
	 * Returns false if it is null.
	 */
	public boolean isActivityAlive()
	{
		return activityRef.get() != null;
	}
	/*
	 * Returns true if the weak referenced activity has been cleared.
	 * Returns false if it hasn't been cleared.
	 */
	public boolean isActivityGone()
	{
		return activityRef.get() == null;
	}
	/*
	 * Returns the weak referenced activity. 
	 */
	protected Activity getActivity()
	{
		return (Activity) activityRef.get();
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		//dismisses the progress dialog
		if (progressDialog != null && progressDialog.isShowing()) 
		{
			progressDialog.cancel();
		}		
	}

	/*
	 * Checks to see if the activity is still there and if there is show a progress dialog.
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if(!isActivityGone() && !getActivity().isFinishing() && progressDialog != null)
		{
			progressDialog.show();
		}
	}
}
