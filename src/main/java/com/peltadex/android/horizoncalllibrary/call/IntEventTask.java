/*
 * Runnable that sends its integer as a command on the parent's UDP channel and counts one held
 * frame. It does nothing when there is no channel.
 */
package com.peltadex.android.horizoncalllibrary.call;

class IntEventTask implements Runnable {
	private final IpCallTask parent;
	private final int msg;
	
	IntEventTask(IpCallTask caller, int msg) {
		this.parent = caller;
		this.msg = msg;
	}

	@Override
	public void run() {
		if (parent.udpChannel != null) {
			parent.udpChannel.sendCommand(msg);
			parent.holdFrames++;
		}
	}
}
