/*
 * Binds the character '0' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit0ClickListener extends InCallKeyClickListener
{
	Digit0ClickListener(CallActivity activity)
	{
		super(activity, '0');
	}
}
