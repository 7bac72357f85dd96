/*
 * Handler that ignores what each message holds and, for every message, calls
 * CallActivity.openMainScreenIfVideo on the handler's looper thread.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.os.Handler;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.layout.CallActivity;

class CallActivityHandler extends Handler {
				
			private final IpCallTask parent;
					
			CallActivityHandler(IpCallTask caller) {
				this.parent = caller;
			}

			@Override
			public void handleMessage(Message msg) {
				CallActivity.openMainScreenIfVideo();
			}
		}
