/*
 * Runnable that, when the parent has a UDP channel, sends CODE_255 three times in a row and adds
 * three to the held-frame count to match. With no channel it does nothing.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.protocol.MessageTypes;

class TripleEventTask implements Runnable {
	private final IpCallTask parent;
	
	TripleEventTask(IpCallTask caller) {
		this.parent = caller;
	}

	@Override
	public void run() {
		if (parent.udpChannel != null) {
			parent.udpChannel.sendCommand(MessageTypes.CODE_255);
			parent.udpChannel.sendCommand(MessageTypes.CODE_255);
			parent.udpChannel.sendCommand(MessageTypes.CODE_255);
			parent.holdFrames += 3;
		}
	}
}
