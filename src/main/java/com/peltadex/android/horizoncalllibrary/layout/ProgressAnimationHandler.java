/*
 * On any message, clears the animation on MoreActivity's static check-contacts icon, and skips
 * this while the icon is null.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class ProgressAnimationHandler extends Handler 
{
	public void handleMessage(Message msg) 
	{
		if (MoreActivity.checkContactsIcon != null)
		{
			MoreActivity.checkContactsIcon.clearAnimation();
		}
	}
}
