/*
 * Extends the call-package RegisterTask to drive the registration screens. On success it records
 * countryCode for NewRegisterActivity, stores the parsed numbers, marks registration in progress
 * and hands step 2 to the activity's UI thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

public class RegisterTask extends com.peltadex.android.horizoncalllibrary.call.RegisterTask
{
	final RegisterFragment fragment;

	public RegisterTask(RegisterFragment fragment, String userName, String countryCode, String phoneNumber)
	{
		super(fragment.getActivity(), userName, countryCode, phoneNumber);
		this.fragment = fragment;
	}

	@Override
	protected void onRegistered()
	{
		NewRegisterActivity.defaultValue = countryCode;
		try
		{
			// Both values are parsed before either is stored, so if either is not numeric, for
			// example "12a", neither UserExt nor CountryCode changes and the exception is ignored.
			long ac = Long.valueOf(areaCode);
			int pn = Integer.valueOf(phoneNumber);

			SettingsStore.setLong(Setting.UserExt, ac);
			SettingsStore.setInt(Setting.CountryCode, pn);
		}
		catch (NumberFormatException e)
		{
		}

		SettingsStore.setBooleanByKey(Setting.RegisterInProgress, true);
		fragment.getActivity().runOnUiThread(new RegisterStepRunnable((NewRegisterActivity) fragment.getActivity(), 2));

		NewRegisterActivity.notifyTimeout();
	}
}
