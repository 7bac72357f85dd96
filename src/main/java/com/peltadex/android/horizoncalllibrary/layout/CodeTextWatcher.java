package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the next button once the entered code is long enough.
 *
 */
class CodeTextWatcher implements TextWatcher 
{
	final RegisterCodeFragment fragment;

	/**
	 * Instantiates the object with the fragment.
	 * 
	 * @param registerCodeFragment the fragment that owns the code input.
	 */
	CodeTextWatcher(RegisterCodeFragment registerCodeFragment)
	{
		this.fragment = registerCodeFragment;
	}

	/**
	 * Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Called when a change to the text was been made.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Must match the check in onCreateView. At least minCodeLength characters enables Next
		// with nextLabel; shorter text disables it and shows enterCodeHint.
		if (s.length() >= RegisterCodeFragment.minCodeLength) {
			RegisterCodeFragment.nextButton.setEnabled(true);
			RegisterCodeFragment.nextButton.setText(RegisterCodeFragment.nextLabel);
		} else {
			RegisterCodeFragment.nextButton.setEnabled(false);
			RegisterCodeFragment.nextButton
					.setText(RegisterCodeFragment.enterCodeHint);
		}
	}
}
