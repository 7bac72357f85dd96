/*
 * Lets the back key cancel a LocationTask while its progress dialog is showing, consuming that key
 * and passing every other key on.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CancelKeyListener implements DialogInterface.OnKeyListener
{
	final LocationTask owner;

	CancelKeyListener(LocationTask owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		boolean result = true;				
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The background polling loop checks this flag, and cancel(true) also interrupts its
			// sleep.
			owner.cancelled = true;
			owner.cancel(true);
		}
		else
		{
			result = false;
		}
		return result;
	}
}
