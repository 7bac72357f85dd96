/*
 * Dialpad 1 key; DialKeyClickListener handles each click with '1'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class Key1ClickListener extends DialKeyClickListener
{
	Key1ClickListener(DialpadFragment fragment)
	{
		super(fragment, '1');
	}
}
