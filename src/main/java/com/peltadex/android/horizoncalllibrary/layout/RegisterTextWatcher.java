/*
 * Keeps RegisterFragment's static next button in step with the phone number text, enabling it with
 * the submit label once the text reaches minPhoneNumberSize.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterTextWatcher implements TextWatcher
{
	final RegisterFragment fragment;

	RegisterTextWatcher(RegisterFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable editable)
	{

		boolean numberChanged = RegisterFragment.isNumberChanged();
		boolean registrationRunning = NewRegisterActivity.isRunning();

		// While a registration is running, a changed number disables the button and leaves its
		// label as it was, while an unchanged number re-enables it. Below the minimum length the
		// button is always disabled and shows the hint label.
		if (editable.length() >= RegisterFragment.minPhoneNumberSize)
		{
			if (!registrationRunning)
			{
				RegisterFragment.nextButton.setEnabled(true);
				RegisterFragment.nextButton.setText(RegisterFragment.submitText);
			}
			else
			{
				if (numberChanged)
				{
					RegisterFragment.nextButton.setEnabled(false);
				}
				else
				{
					RegisterFragment.nextButton.setEnabled(true);
					RegisterFragment.nextButton.setText(RegisterFragment.submitText);
				}
			}

		}
		else
		{
			RegisterFragment.nextButton.setEnabled(false);
			RegisterFragment.nextButton.setText(RegisterFragment.hintText);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
