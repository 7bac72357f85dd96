/*
 * Runs a ShareStatusTask for the contact history screen and applies its long[] results to the
 * session's app-user records and to the activity. onPreExecute starts an endless spin on the
 * refresh button. onPostExecute casts the result to long[] and hands it to processResults, which
 * updates each number, stops the spin, tells the activity whether any app user was found and
 * redraws its numbers list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.ShareStatusTask;

public class CallHistoryRefreshTask extends ShareStatusTask
{
	final ContactHistoryActivity activity;

	protected float startAngle = 0f;
	protected float endAngle = 1800f;
	protected long durationMillis = 3000;
	/**
	 * Five full turns (1800 degrees) over 3000 ms about the view's centre. The constructor makes
	 * it repeat until processResults clears the button's animation.
	 */
	protected RotateAnimation spinAnimation = new RotateAnimation(startAngle, endAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	public CallHistoryRefreshTask (ContactHistoryActivity activity, Long... params)
	{
		super(params);
		this.activity = activity;
		spinAnimation.setDuration(durationMillis);
		spinAnimation.setRepeatCount(Animation.INFINITE);
	}

	protected void processResults (long[] results)
	{
		super.onPostExecute(results);

		boolean appUserPresent = false;

		activity.clearNumberSelections();

		if (results != null)
		{
			for (int t = 0; t < results.length; t++)
			{
				String num1 = String.valueOf(results[t]);
				// Each result is also mapped through the session to its alias and formatted, and
				// that alias is updated the same way as the raw value.
				String num2 = String.valueOf(Session.getAliasFromUserExt(results[t]));
				num2 = Session.formatNumber(num2, true);

				//No match condition
				if (results[t] <= 0)
				{
					// Zero or negative means no match. The raw value and the alias lose app-user
					// status only where they are already recorded as app users.
					if (Session.isAppUser(num1) == true)
					{
						Session.updateHorizonUserStatus(num1, 0);
					}
					if (Session.isAppUser(num2) == true)
					{
						Session.updateHorizonUserStatus(num2, 0);
					}

				}

				//The userExt of this number maps to an app user
				else
				{
					appUserPresent = true;
					Session.addNumberToAppUsers(num1);
					Session.updateHorizonUserStatus(num1, 1);
					activity.updateLastSeen(new String[]
							{ num1 });
					Session.addNumberToAppUsers(num2);
					Session.updateHorizonUserStatus(num2, 1);
					activity.updateLastSeen(new String[]
							{ num2 });
				}

				// Reads contactEntries at the same index t, so contactEntries needs at least as
				// many entries as there are results.
				Session.getLastSeen(((PhoneNumberEntry) activity.contactEntries.get(t)).getNumber());
			}
		}
		activity.refreshStatusButton.clearAnimation();
		// True when at least one result was positive.
		activity.onStatusChanged(appUserPresent);

		if (activity.numbersAdapter != null)
		{
			activity.numbersAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPostExecute (Object params)
	{
		processResults((long[]) params);
	}

	@Override
	protected void onPreExecute ()
	{
		super.onPreExecute();
		activity.refreshStatusButton.startAnimation(spinAnimation);
	}
}
