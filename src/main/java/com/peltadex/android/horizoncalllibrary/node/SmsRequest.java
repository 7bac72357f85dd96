/*
 * Sends a PutSms instruction carrying a text message for a node over the SMS transport; replies
 * need no handling, and handleReply returns OK.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.messages.PutSmsMessage;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

public class SmsRequest extends NodeRequest {
    protected String message;
    /**
     * One lock for all SmsRequest instances, returned by getLock.
     */
    private static final Object lock = new Object();
    
    public SmsRequest(long nodeId, String message) {
	super(nodeId, Instruction.PutSms, MessageType.Unknown.getCode());
	this.message = message;
    }

    @Override
    protected ResponseStatus handleReply(TcpConnection sock, PacketBase aPacket) {
	return ResponseStatus.OK;
    }

    @Override
    protected PacketBase createResponse(final byte[] data, long nodeId, boolean rerouted) {
	// Adds the message text set at construction to the packet.
	return new PutSmsMessage(data,nodeId, message);
    }

    @Override
    protected TransportType getTransport() {
	return TransportType.Sms;
    }

    @Override
    protected void onMessage(String message) {
    }
    @Override
    public Object getLock() {
	return lock;
    }
}
