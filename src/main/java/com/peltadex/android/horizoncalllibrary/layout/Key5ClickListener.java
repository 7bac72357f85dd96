/*
 * Dialpad 5 key; DialKeyClickListener handles each click with '5'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key5ClickListener extends DialKeyClickListener
{
	Key5ClickListener(DialpadFragment fragment)
	{
		super(fragment, '5');
	}
}
