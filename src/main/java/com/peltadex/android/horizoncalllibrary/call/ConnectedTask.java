/*
 * Runnable run when a call connects. If the parent has a UDP channel, it passes position, duration
 * and volume to that channel and counts one held frame. It then flags the parent to stop, turns
 * advert mode off and cancels any pending reserve request.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;

class ConnectedTask implements Runnable {
	
	private final IpCallTask parent;
	private final long position;
	private final long duration;
	private final float volume;
	
	ConnectedTask(IpCallTask caller, long position, long duration, float volume) {
		this.parent = caller;
		this.position = position;
		this.duration = duration;
		this.volume = volume;
	}

	@Override
	public void run() {
		if (parent.udpChannel != null) {
			parent.udpChannel.onCallConnected(position, duration, volume);
			parent.holdFrames++;
		}
		// These three steps run even when there is no UDP channel.
		parent.stopRequested = true;
		Session.setAdvertMode(false);
		if (RoutingHelper.reserveRequest != null) {
			RoutingHelper.reserveRequest.cancel();
		}
	}
}
