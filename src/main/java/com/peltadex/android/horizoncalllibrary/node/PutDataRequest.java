/*
 * Sends a PutDataMessage request that carries a message envelope and a caller id. The transport is
 * picked from the request type passed to the constructor. createResponse builds the outgoing
 * packet, and the socket handleReply reads a one-byte status; only when that status is OK does it
 * write the packet's encoded header back. All instances share one static lock.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.messages.PutDataMessage;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.io.IOException;
import java.util.List;

public class PutDataRequest extends NodeRequest {

	private final static Object LOCK = new Object();
	final protected MessageEnvelope payload;
	final protected long callerId;

	public PutDataRequest(long messageId, MessageEnvelope paylod, int type, long callerId){
		super(messageId, Instruction.PutDataMessage, type);
		this.payload = paylod;
		this.callerId = callerId;
	}

	@Override
	protected TransportType getTransport() {
		// CallRouter maps the numeric type given in the constructor to a transport, so the same
		// class can go over different channels.
		return CallRouter.toMessageType(this.requestType);
	}

	@Override
	protected PacketBase createResponse(byte[] headerKey, long timeStamp, boolean isFlagged){
		// The isFlagged argument is not passed on; only the header key, timestamp, envelope and
		// caller id go into the packet.
		return new PutDataMessage(headerKey, timeStamp, payload, callerId);
	}

	@Override
	protected void handleReply(int replyType, List nodeReply){
		super.handleReply(replyType, nodeReply);
		// Logs the first reply element. An empty list throws IndexOutOfBoundsException, and a
		// non-String element throws ClassCastException.
		Session.logDebug(super.getClassName(), (String)nodeReply.get(0));

	}

	@Override
	protected ResponseStatus handleReply(TcpConnection socket, PacketBase packet) throws IOException{
		// Reads a single status byte; any value not declared in ResponseStatus becomes Unknown.
		ResponseStatus status = ResponseStatus.fromCode(socket.readDefaultByte());
		if (status == ResponseStatus.OK){
			// The cast relies on the packet being the PutDataMessage built by createResponse.
			PutDataMessage putData = (PutDataMessage)packet;
			socket.sendBytes(putData.getEncodedHeader());
			status = ResponseStatus.OK;
		}
		return status;
	}

	@Override
	public Object getLock() {
		// The lock is static, so every PutDataRequest shares it, while other request classes keep
		// their own locks.
		return LOCK;
	}

	@Override
	protected void onMessage(String message) {
	}
}
