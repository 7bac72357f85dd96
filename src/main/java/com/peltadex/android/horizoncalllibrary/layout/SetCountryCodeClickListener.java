package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;

/**
 * Stores the country code typed in the prompt (and, for country code 1, the area code) and closes
 * the prompt. A code that is not a number, or 0, keeps the prompt open; so does country code 1
 * with an area code under 100.
 */
class SetCountryCodeClickListener implements View.OnClickListener
{
	final EditText countryCode;
	final EditText areaCode;
	final int requestId;
	final Dialog dialog;

	SetCountryCodeClickListener(EditText countryCode, EditText areaCode, int requestId, Dialog dialog)
	{
		this.countryCode = countryCode;
		this.areaCode = areaCode;
		this.requestId = requestId;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		int country;
		int area = 0;
		try
		{
			country = Integer.parseInt(countryCode.getText().toString().trim());
			if (country == 1)
				area = Integer.parseInt(areaCode.getText().toString().trim());
		}
		catch (NumberFormatException e)
		{
			country = 0;
		}
		if (country <= 0 || (country == 1 && area < 100))
		{
			NewRegisterActivity.showToast(dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : MainActivity.getInstance(), StringResourceIds.Text_CountryCodePrompt);
			return;
		}
		SettingsStore.setInt(Setting.CountryCode, country);
		SettingsStore.setInt(Setting.AreaCode, area);
		dialog.dismiss();
	}
}
