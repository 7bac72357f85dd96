/*
 * Binds the character '2' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit2ClickListener extends InCallKeyClickListener
{
	Digit2ClickListener(CallActivity activity)
	{
		super(activity, '2');
	}
}
