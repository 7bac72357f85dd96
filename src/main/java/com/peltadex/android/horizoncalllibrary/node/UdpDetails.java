/*
 * Holds the UDP endpoint and call details that a reserved call hands to the waiting caller. Four
 * marker instances are also defined, which RouteRequest posts to its request queue to end a wait
 * as normal, aborted or timed out. Fields are fixed once built, and equals and hashCode compare
 * all seven of them.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.Session;

import java.net.InetAddress;

public class UdpDetails {
    private static final String TAG = UdpDetails.class.getName();

    /**
     * All four markers hold the same field values, so equals treats them as equal; only a
     * reference comparison tells them apart.
     */
    public static final UdpDetails NORMAL = new UdpDetails(0, new byte[4], (byte) 0, (byte) 0, -1, null, true);
    public static final UdpDetails ABORT = new UdpDetails(0, new byte[4], (byte) 0, (byte) 0, -1, null, true);
    public static final UdpDetails TIMEOUT = new UdpDetails(0, new byte[4], (byte) 0, (byte) 0, -1, null, true);
    public static final UdpDetails SENTINEL = new UdpDetails(0, new byte[4], (byte) 0, (byte) 0, -1, null, true);

    private final int udpPort;
    private String udpIp;
    private final byte vCallIndex;
    private final byte cidType;
    private final long conversationId;
    private final NodeReply reserveResponse;
    private final boolean startChargingImmediately;

    public UdpDetails(final int aUdpPort, final String aUdpIp, final byte aVCallIndex, final byte aCidType,
	    final long aConversationId, NodeReply aReserveResponse, boolean aStartChargingImmediately) {
	udpPort = aUdpPort;
	udpIp = aUdpIp;
	vCallIndex = aVCallIndex;
	cidType = aCidType;
	conversationId = aConversationId;
	reserveResponse = aReserveResponse;
	startChargingImmediately = aStartChargingImmediately;
    }

    public UdpDetails(final int aUdpPort, final byte[] aUdpIp, final byte aVCallIndex, final byte aCidType,
	    final long aConversationId, NodeReply aReserveResponse, boolean aStartChargingImmediately) {
	udpPort = aUdpPort;
	try {
	    // InetAddress.getByAddress accepts 4 bytes (IPv4) or 16 bytes (IPv6) and renders them as
	    // text; any other length throws and leaves udpIp empty.
	    udpIp = InetAddress.getByAddress(aUdpIp).getHostAddress();
	} catch (Exception e) {
	    Session.logDebug(TAG, "Exception finding host address from " + aUdpIp);
	    udpIp = "";
	}
	vCallIndex = aVCallIndex;
	cidType = aCidType;
	conversationId = aConversationId;
	reserveResponse = aReserveResponse;
	startChargingImmediately = aStartChargingImmediately;
    }

    public NodeReply getReserveResponse() {
	return reserveResponse;
    }

    public int getUdpPort() {
	return udpPort;
    }

    public String getUdpIp() {
	return udpIp;
    }

    public byte getVCallIndex() {
	return vCallIndex;
    }

    public byte getCidType() {
	return cidType;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	if (getClass() != obj.getClass()) {
	    return false;
	}
	UdpDetails other = (UdpDetails) obj;
	if (cidType != other.cidType) {
	    return false;
	}
	if (conversationId != other.conversationId) {
	    return false;
	}
	// Null-safe comparison of the reserve reply; two nulls match.
	if (reserveResponse == null) {
	    if (other.reserveResponse != null) {
		return false;
	    }
	} else if (!reserveResponse.equals(other.reserveResponse)) {
	    return false;
	}
	if (startChargingImmediately != other.startChargingImmediately) {
	    return false;
	}
	if (udpIp == null) {
	    if (other.udpIp != null) {
		return false;
	    }
	} else if (!udpIp.equals(other.udpIp)) {
	    return false;
	}
	if (udpPort != other.udpPort) {
	    return false;
	}
	if (vCallIndex != other.vCallIndex) {
	    return false;
	}
	return true;
    }

    public boolean isStartChargingImmediately() {
	return startChargingImmediately;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + cidType;
	// Folds the long's high and low halves into an int, as Long.hashCode does.
	result = prime * result + (int) (conversationId ^ (conversationId >>> 32));
	result = prime * result + ((reserveResponse == null) ? 0 : reserveResponse.hashCode());
	// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
	result = prime * result + (startChargingImmediately ? 1231 : 1237);
	result = prime * result + ((udpIp == null) ? 0 : udpIp.hashCode());
	result = prime * result + udpPort;
	// Uses the same fields as equals, so equal objects hash alike.
	result = prime * result + vCallIndex;
	return result;
    }

    @Override
    public String toString() {
	return "UdpDetails [udpPort=" + udpPort + ", udpIp=" + udpIp + ", vCallIndex=" + vCallIndex + ", cidType="
		+ cidType + ", conversationId=" + conversationId + ", reserveResponse=" + reserveResponse
		+ ", startChargingImmediately=" + startChargingImmediately + "]";
    }

}
