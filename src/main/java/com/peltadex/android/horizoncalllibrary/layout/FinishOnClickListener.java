/*
 * Click handler that closes the all-contacts chooser activity it was built with and does nothing
 * else.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener
{
	final QuickAllContactsChooserActivity activity;

	FinishOnClickListener(QuickAllContactsChooserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finish();
	}

}
