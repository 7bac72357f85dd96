/*
 * Runnable that sends CODE_254 on the parent's UDP channel and counts one held frame. The finally
 * block sets stopRequested even if the send throws.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.protocol.MessageTypes;

class SingleEventTask implements Runnable {
				
			private final IpCallTask parent;
					
			SingleEventTask(IpCallTask caller) {
				this.parent = caller;
			}

			@Override
			public void run() {
				try {
					parent.udpChannel.sendCommand(MessageTypes.CODE_254);
					parent.holdFrames++;
				} finally {
					parent.stopRequested = true;
				}
			}
		}
