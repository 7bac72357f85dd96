/*
 * Binds the character '4' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit4ClickListener extends InCallKeyClickListener
{
	Digit4ClickListener(CallActivity activity)
	{
		super(activity, '4');
	}
}
