/*
 * On any message, replaces NewRegisterActivity's shared registerTimer with a new countdown for the
 * active instance and starts it, on the looper passed in.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CountdownStartHandler extends Handler 
{		
	CountdownStartHandler(Looper l)
	{
		super(l);
	}
	
	public void handleMessage(Message msg) 
	{
		NewRegisterActivity.registerTimer = new RegistrationCountdown(NewRegisterActivity.activeInstance);
		NewRegisterActivity.registerTimer.start();
	}
}
