/*
 * Click handler that closes the contact chooser activity without saving, unlike the confirm
 * listener, which saves the selection first.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CloseContactChooserListener implements View.OnClickListener
{
	final QuickContactChooserActivity activity;

	CloseContactChooserListener(QuickContactChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Just close the activity.
		activity.finish();
	}

}
