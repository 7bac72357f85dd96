/*
 * Runnable that sends CODE_10 plus its offset as one command on the parent's UDP channel and
 * counts one held frame. Unlike IntEventTask, it has no null check on the channel.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.protocol.MessageTypes;

class StringEventTask implements Runnable {
	private final IpCallTask parent;
	private final int msg;
	
	StringEventTask(IpCallTask caller, int msg) {
		this.parent = caller;
		this.msg = msg;
	}

	@Override
	public void run() {
		parent.udpChannel.sendCommand(MessageTypes.CODE_10 + msg);
		parent.holdFrames++;
	}
}
