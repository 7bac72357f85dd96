/*
 * An InCallKeyClickListener for the call activity, fixed to the '*' key.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class AsteriskClickListener extends InCallKeyClickListener
{
	AsteriskClickListener(CallActivity activity)
	{
		super(activity, '*');
	}
}
