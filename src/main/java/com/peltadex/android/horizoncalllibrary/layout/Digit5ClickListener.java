/*
 * Binds the character '5' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit5ClickListener extends InCallKeyClickListener
{
	Digit5ClickListener(CallActivity activity)
	{
		super(activity, '5');
	}
}
