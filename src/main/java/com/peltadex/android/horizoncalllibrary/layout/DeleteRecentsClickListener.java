/*
 * Shows a yes/no dialog with the erase-history title and text taken from MainActivity; the chosen
 * button is handled by ClearRecentCallsListener.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.AlertDialog;
import android.view.View;

/**
 * Asks for confirmation, then erases every recent call.
 */
class DeleteRecentsClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	DeleteRecentsClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		// The same listener instance is given to both the yes and the no button.
		ClearRecentCallsListener listener = new ClearRecentCallsListener(fragment);
		new AlertDialog.Builder(fragment.getActivity()).setTitle(MainActivity.eraseCallHistoryTitle)
				.setMessage(MainActivity.eraseCallHistoryText).setPositiveButton(MainActivity.yesText, listener)
				.setNegativeButton(MainActivity.noText, listener).show();
	}
}
