/*
 * One listener serves two screens. When built with a CreateGroupActivity, a click opens the
 * group-name dialog. When built with a RegisterCodeFragment, it checks the entered code and
 * submits it with SubmitCodeTask.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;

/**
 * Listens for a click on the next button.
 *
 */
class NextClickListener implements View.OnClickListener 
{
	/**
	 * Exactly one of fragment and activity is non-null; onClick checks activity first to choose
	 * the flow.
	 */
	final RegisterCodeFragment fragment;

	final CreateGroupActivity activity;

	/**
	 * Instantiates the object with the fragment.
	 * 
	 * @param registerCodeFragment the fragment that owns the next button.
	 */
	NextClickListener(RegisterCodeFragment registerCodeFragment)
	{
		this.fragment = registerCodeFragment;
		this.activity = null;
	}

	NextClickListener(CreateGroupActivity activity)
	{
		this.fragment = null;
		this.activity = activity;
	}

	/**
	 * Checks the entered code and submits it.
	 */
	@Override
	public void onClick(View v)
	{
		if (activity != null)
		{
			onCreateGroupNext();
			return;
		}
		
		String code = RegisterCodeFragment.codeInput.getText().toString();
		boolean registerWithNoSms = SettingsStore.getBoolean(Setting.RegisterWithNoSms);

		// Codes shorter than minCodeLength are rejected only when RegisterWithNoSms is off; with
		// it on, any length, including empty, passes on.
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
			// For no-SMS registration that is not a forgotten-PIN case, the code becomes the
			// country code followed by the extension; for example, 44 and 1234 give "441234".
			if (registerWithNoSms
					&& !SettingsStore
							.getBoolean(Setting.RegisteredWithForgottenPin)) {
				// Provisioning
				code = countryCode + userExt;
			}
			SubmitCodeTask submitCodeTask = new SubmitCodeTask(
					this.fragment, code, countryCode, userExt);
			// The task gets its inputs from its constructor, so it is executed with an empty
			// array.
			submitCodeTask.executeTask(new String[0]);
		}
	}

	/**
	 * Requires at least one selected member. With members, it opens CreateGroupDialog and forces
	 * the soft keyboard open using dummyEditText's window token. Otherwise it only shows an error
	 * dialog.
	 */
	private void onCreateGroupNext()
	{
		if(CreateGroupActivity.selectedMembers.size() > 0)
		{
		    new CreateGroupDialog(activity, CreateGroupActivity.instance, 
				       CreateGroupActivity.groupNameLabel, CreateGroupActivity.enterGroupNameText).show();
		    
		    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInputFromWindow(CreateGroupActivity.dummyEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);		
		}
		else
		{
			MainActivity.showTitledDialog(CreateGroupActivity.instance, 
					CreateGroupActivity.errorText, 
					CreateGroupActivity.selectMembersText);
		}
	}
}
