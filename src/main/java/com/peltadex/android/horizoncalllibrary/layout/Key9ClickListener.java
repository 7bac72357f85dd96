/*
 * Dialpad 9 key; DialKeyClickListener handles each click with '9'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key9ClickListener extends DialKeyClickListener
{
	Key9ClickListener(DialpadFragment fragment)
	{
		super(fragment, '9');
	}
}
