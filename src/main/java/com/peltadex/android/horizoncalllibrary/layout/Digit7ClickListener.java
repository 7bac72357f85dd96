/*
 * Binds the character '7' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit7ClickListener extends InCallKeyClickListener
{
	Digit7ClickListener(CallActivity activity)
	{
		super(activity, '7');
	}
}
