/*
 * Dialpad 6 key; DialKeyClickListener handles each click with '6'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key6ClickListener extends DialKeyClickListener
{
	Key6ClickListener(DialpadFragment fragment)
	{
		super(fragment, '6');
	}
}
