/*
 * Dialpad asterisk key; DialKeyClickListener handles each click with '*'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class KeyAsteriskClickListener extends DialKeyClickListener
{
	KeyAsteriskClickListener(DialpadFragment fragment)
	{
		super(fragment, '*');
	}
}
