/*
 * Click handler that saves the chooser's selection through a static call and then closes the
 * activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ConfirmContactChooserListener implements View.OnClickListener
{
	final QuickContactChooserActivity activity;

	ConfirmContactChooserListener(QuickContactChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Save the selection, then close.
		QuickContactChooserActivity.saveSelection();
		// The activity finishes only after the save, so the selection is stored before the chooser
		// goes away.
		activity.finish();
	}

}
