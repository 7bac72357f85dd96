/*
 * Dialpad 4 key; DialKeyClickListener handles each click with '4'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key4ClickListener extends DialKeyClickListener
{
	Key4ClickListener(DialpadFragment fragment)
	{
		super(fragment, '4');
	}
}
