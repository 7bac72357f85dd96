package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.call.RegisterTask;

/**
 * Background thread that resends the registration code to the user.
 * 
 *
 */
public class ResendCodeTask extends RegisterTask 
{
	final RegisterCodeFragment fragment;

	/**
	 * Constructs the object with various registration attributes.
	 * 
	 * @param registerCodeFragment the fragment that started the task.
	 * @param fullNumber the number to register.
	 * @param countryCode the country code to register on.
	 * @param areaCode the user extension to register.
	 */
	public ResendCodeTask(RegisterCodeFragment registerCodeFragment, String fullNumber, String countryCode,
			String areaCode)
	{
		// getActivity() is read once, at construction. It is null if the fragment is not attached
		// at that moment.
		super(registerCodeFragment.getActivity(), fullNumber, countryCode, areaCode);
		this.fragment = registerCodeFragment;
	}

	/**
	 * Notifies that the code has been resent.
	 */
	@Override
	protected void onRegistered() {
		// Runs the same notifyTimeout as onCreateView, once the base task reports the resend as
		// registered.
		NewRegisterActivity.notifyTimeout();
	}
}
