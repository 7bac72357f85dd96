/*
 * Binds the character '8' to InCallKeyClickListener's shared key handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Digit8ClickListener extends InCallKeyClickListener
{
	Digit8ClickListener(CallActivity activity)
	{
		super(activity, '8');
	}
}
