/*
 * Binds the character '1' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit1ClickListener extends InCallKeyClickListener
{
	Digit1ClickListener(CallActivity activity)
	{
		super(activity, '1');
	}
}
