package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.call.ActivateTask;

/**
 * Background thread that submits the registration code.
 * 
 *
 */
public class SubmitCodeTask extends ActivateTask 
{
	/**
	 * onConfigured reads getActivity() again and casts it. The host must still be a
	 * NewRegisterActivity, or the cast throws.
	 */
	final RegisterCodeFragment fragment;

	/**
	 * Constructs the object with various registration attributes.
	 * 
	 * @param registerCodeFragment the fragment that started the task.
	 * @param fullNumber the number to register.
	 * @param countryCode the country code to register on.
	 * @param areaCode the user extension to register.
	 */
	public SubmitCodeTask(RegisterCodeFragment registerCodeFragment, String fullNumber, String countryCode,
			String areaCode)
	{
		// fullNumber receives the typed code, or the country code plus extension string in no-SMS
		// provisioning.
		super(registerCodeFragment.getActivity(), fullNumber, countryCode, areaCode);
		this.fragment = registerCodeFragment;
	}

	/**
	 * Moves to the next registration stage AKA Register Three.
	 */
	@Override
	protected void onConfigured() {

		fragment.getActivity().runOnUiThread(new RegisterStepRunnable((NewRegisterActivity) fragment.getActivity(), 3));
	}
}
