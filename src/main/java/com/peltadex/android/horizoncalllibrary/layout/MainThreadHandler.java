/*
 * A Handler on the given Looper. Any message, whatever its content, makes it reload app users for
 * the current CreateGroupActivity and its groupName.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainThreadHandler extends Handler
{		
	MainThreadHandler(Looper looper)
	{
		super(looper);
	}
	
	@Override
    public void handleMessage(Message msg)
    {	  
        CreateGroupActivity.loadAppUsers(CreateGroupActivity.getInstance(),
     		                CreateGroupActivity.groupName);
    }
}
