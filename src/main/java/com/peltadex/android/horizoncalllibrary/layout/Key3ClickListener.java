/*
 * Dialpad 3 key; DialKeyClickListener handles each click with '3'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key3ClickListener extends DialKeyClickListener
{
	Key3ClickListener(DialpadFragment fragment)
	{
		super(fragment, '3');
	}
}
