/*
 * Dialpad 2 key; DialKeyClickListener handles each click with '2'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key2ClickListener extends DialKeyClickListener
{
	Key2ClickListener(DialpadFragment fragment)
	{
		super(fragment, '2');
	}
}
