/*
 * Dialpad 0 key; DialKeyClickListener handles each click with '0'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key0ClickListener extends DialKeyClickListener
{
	Key0ClickListener(DialpadFragment fragment)
	{
		super(fragment, '0');
	}
}
