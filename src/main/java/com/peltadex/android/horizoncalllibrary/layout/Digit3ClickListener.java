/*
 * Binds the character '3' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit3ClickListener extends InCallKeyClickListener
{
	Digit3ClickListener(CallActivity activity)
	{
		super(activity, '3');
	}
}
