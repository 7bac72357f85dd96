/*
 * Binds the character '9' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit9ClickListener extends InCallKeyClickListener
{
	Digit9ClickListener(CallActivity activity)
	{
		super(activity, '9');
	}
}
