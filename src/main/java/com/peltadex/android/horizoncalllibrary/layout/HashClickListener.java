/*
 * In-call keypad key whose clicks play the hash tone and dial '#'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class HashClickListener extends InCallKeyClickListener
{
	HashClickListener(CallActivity activity)
	{
		super(activity, '#');
	}
}
