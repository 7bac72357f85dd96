/*
 * On any message, clears the animation on MoreActivity's static rebuild-contacts icon, and skips
 * this while the icon is null.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class ClearAnimationHandler extends Handler 
{
	public void handleMessage(Message msg) 
	{
		if (MoreActivity.rebuildContactsIcon != null)
		{
			MoreActivity.rebuildContactsIcon.clearAnimation();
		}
	}
}
