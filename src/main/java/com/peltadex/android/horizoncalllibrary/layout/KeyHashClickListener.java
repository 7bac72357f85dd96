/*
 * Dialpad hash key; DialKeyClickListener handles each click with '#'.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class KeyHashClickListener extends DialKeyClickListener
{
	KeyHashClickListener(DialpadFragment fragment)
	{
		super(fragment, '#');
	}
}
