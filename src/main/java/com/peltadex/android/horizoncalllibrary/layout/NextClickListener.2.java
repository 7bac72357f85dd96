package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;

/**
 * Listens for a click on the next button.
 *
 */
class NextClickListener implements View.OnClickListener 
{
	final RegisterCodeFragment fragment;

	/**
	 * Instantiates the object with the fragment.
	 * 
	 * @param registerCodeFragment the fragment that owns the next button.
	 */
	NextClickListener(RegisterCodeFragment registerCodeFragment)
	{
		this.fragment = registerCodeFragment;
	}

	/**
	 * Checks the entered code and submits it.
	 */
	@Override
	public void onClick(View v)
	{
		
		// Reads the field of the most recently created view through the static reference.
		String code = RegisterCodeFragment.codeInput.getText().toString();
		boolean registerWithNoSms = SettingsStore.getBoolean(Setting.RegisterWithNoSms);

		// The length check applies only in SMS mode. No-SMS registration submits whatever was
		// typed, even empty text.
		if (code.length() < RegisterCodeFragment.minCodeLength
				&& !registerWithNoSms) {
			NewRegisterActivity.showToast(fragment.getActivity(),
					StringResourceIds.Error_Reg_Code_Too_Short);
		} else {
			// Authorise registration
			String countryCode = String.valueOf(SettingsStore
					.getInt(Setting.CountryCode));
			String userExt = String.valueOf(SettingsStore
					.getLong(Setting.UserExt));
			// Without a forgotten PIN, no-SMS mode sends country code plus extension as the code:
			// "44" and "7700" give "447700".
			if (registerWithNoSms
					&& !SettingsStore
							.getBoolean(Setting.RegisteredWithForgottenPin)) {
				// Provisioning
				code = countryCode + userExt;
			}
			SubmitCodeTask submitCodeTask = new SubmitCodeTask(
					this.fragment, code, countryCode, userExt);
			submitCodeTask.start(new String[0]);
		}
	}
}
