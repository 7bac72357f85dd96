/*
 * Registers the client with the node over TCP, sending a messages.RegisterRequest built from a
 * ClientEvent. The request type is MessageType.Unknown's code. No reply is read from the socket
 * here: the handler reports OK straight away.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

public class RegisterRequest extends NodeRequest {

	private final static Object LOCK = new Object();
	final boolean encrypted;
	final boolean reconnect;
	final ClientEvent registration;

	public RegisterRequest(long messageId, boolean encrypted, boolean reConnect, ClientEvent registration) {
		super(messageId, Instruction.Register, MessageType.Unknown.getCode());
		this.encrypted = encrypted;
		this.reconnect = reConnect;
		this.registration = registration;
	}

	@Override
	protected ResponseStatus handleReply(TcpConnection socket, PacketBase packet) {

		// Reads nothing from the socket, so registration counts as accepted once the packet has
		// been sent.
		return ResponseStatus.OK;
	}

	@Override
	protected PacketBase createResponse(byte[] headerKey, long timestamp, boolean isFlagged) {
		// The fully qualified name is needed because this class has the same simple name. The
		// encrypted and reconnect flags are merged into one boolean, so either being true sends
		// true.
		return new com.peltadex.android.horizoncalllibrary.messages.RegisterRequest(headerKey, timestamp, encrypted || reconnect, registration);
	}


	@Override
	protected TransportType getTransport() {
		return TransportType.Tcp;
	}


	@Override
	public Object getLock() {
		// A class-wide lock that all RegisterRequest instances share.
		return LOCK;
	}


	@Override
	protected void onMessage(String message) {
	}

}
