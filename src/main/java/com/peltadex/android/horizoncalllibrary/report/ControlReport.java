package com.peltadex.android.horizoncalllibrary.report;

/**
 * The counters of one UDP status packet (control code 249): packets and received bytes since the
 * last report, the call quality, and the packets sent and received in all.
 */
public class ControlReport {
	private int packetsSinceAck;
	private int receivedSinceAck;
	private int quality;
	private int packetsSent;
	private int packetsReceived;

	public int getPacketsSinceAck() { return packetsSinceAck; }
	public void setPacketsSinceAck(int packetsSinceAck) { this.packetsSinceAck = packetsSinceAck; }
	public int getReceivedSinceAck() { return receivedSinceAck; }
	public void setReceivedSinceAck(int receivedSinceAck) { this.receivedSinceAck = receivedSinceAck; }
	public int getQuality() { return quality; }
	public void setQuality(int quality) { this.quality = quality; }
	public int getPacketsSent() { return packetsSent; }
	public void setPacketsSent(int packetsSent) { this.packetsSent = packetsSent; }
	public int getPacketsReceived() { return packetsReceived; }
	public void setPacketsReceived(int packetsReceived) { this.packetsReceived = packetsReceived; }
}
