/*
 * Dialpad 8 key; DialKeyClickListener handles each click with '8'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key8ClickListener extends DialKeyClickListener
{
	Key8ClickListener(DialpadFragment fragment)
	{
		super(fragment, '8');
	}
}
