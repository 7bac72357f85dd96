/*
 * Dialpad 7 key; DialKeyClickListener handles each click with '7'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key7ClickListener extends DialKeyClickListener
{
	Key7ClickListener(DialpadFragment fragment)
	{
		super(fragment, '7');
	}
}
