/*
 * Binds the character '6' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit6ClickListener extends InCallKeyClickListener
{
	Digit6ClickListener(CallActivity activity)
	{
		super(activity, '6');
	}
}
