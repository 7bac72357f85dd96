/*
 * Validates the phone step of RegisterFragment on submit, checking phone length, the agreement
 * toggle and the document-number rule in that order. It then starts the registration task and may
 * jump to the second step when a user extension and country code are already stored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.dialog.BaseDialog;

class RegisterSubmitListener implements View.OnClickListener
{
	final RegisterFragment fragment;

	RegisterSubmitListener(RegisterFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{

		String phoneNumber = RegisterFragment.phoneNumberEdit.getText().toString();
		// Shorter numbers fall through to the phone-too-short toast; a number exactly
		// minPhoneNumberSize long is accepted.
		if (phoneNumber.length() >= RegisterFragment.minPhoneNumberSize)
		{
			String countryCode = RegisterFragment.countryCodeView.getText().toString();
			if (fragment.agreeToggle.isChecked())
			{
				// With document numbers in use, submit is blocked in two cases: a number is
				// entered while adverts are disabled, or none is entered while adverts are
				// enabled. Both cases show the id-number-too-short toast.
				boolean disallowSubmit = RegisterFragment.registerWithDocumentNumber && RegisterFragment.documentNumberEdit.getText().toString()
						.length() > 0 && RegisterFragment.advertsDisabled;
				boolean disallowSubmit2 = RegisterFragment.registerWithDocumentNumber && RegisterFragment.documentNumberEdit.getText().toString().length() == 0 && !RegisterFragment.advertsDisabled;
				if (disallowSubmit || disallowSubmit2)
				{
					NewRegisterActivity.showToast(fragment.getActivity(), StringResourceIds.Error_Id_Number_Too_Short);
				}
				else
				{
					long userExt = SettingsStore.getLong(Setting.UserExt);
					int countryCodeInt = SettingsStore.getInt(Setting.CountryCode);
					String.valueOf(userExt);
					String.valueOf(countryCodeInt);
					// A new task is started only when no registration is running, but the
					// stored-values check below runs either way.
					if (!NewRegisterActivity.isRunning())
					{
						fragment.startRegistrationTask("", countryCode, phoneNumber);
					}
					// Both stored values must be non-zero for the activity to move on to step two,
					// even if a task was just started.
					if (userExt != 0 && countryCodeInt != 0)
					{
						((NewRegisterActivity) fragment.getActivity()).showRegisterTwo(true);
					}
					if (RegisterFragment.registerWithDocumentNumber)
					{
						String documentNumber = RegisterFragment.documentNumberEdit.getText().toString();
						// All whitespace is removed before saving, so "AB 12 34" is stored as
						// "AB1234".
						documentNumber = documentNumber.replaceAll("\\s", "");
						SettingsStore.setString(Setting.DocumentNumber, documentNumber);
					}
				}

			}
			else
			{
				BaseDialog dialog = new BaseDialog(fragment.getActivity(), "", StringResources.agreeRequiredText);
				dialog.show();
			}
		}
		else
		{

			NewRegisterActivity.showToast(fragment.getActivity(), StringResourceIds.Error_Phone_Number_Too_Short);
		}
	}
}
