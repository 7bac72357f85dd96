/*
 * Asks a node over TCP to rejoin an existing conversation and returns true only when the node
 * answers with the OK byte. The conversation id, port and host come from CallRouter.routingState
 * for a callee, and from the stored reserve response for a caller. A host given as a name is
 * resolved with a domain suffix and retried once after a pause. The resolved address is also
 * stored as the UDP IP in routingState. Any exception during connect, send or read is logged and
 * gives false.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.CallRole;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.protocol.MiniHeader;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RejoinSender{

	private final static String TAG = RejoinSender.class.getName();
	
	private final CallRole callerType;
	
	public RejoinSender(CallRole callerType){
		this.callerType = callerType;
	}
	
	public boolean rejoin(){
		boolean rejoinApproved = false;
		long conversationId;
		String ipAddress;
		int tcpPort;
		// Fetched for both roles but read only in the caller branch.
		UdpDetails udpDetail = RoutingHelper.getReserveResult();
		
		if (callerType == CallRole.Callee){
			conversationId = CallRouter.routingState.sessionId;
			Session.logDebug(TAG, "conversationId: " + CallRouter.routingState.sessionId);
			tcpPort = CallRouter.routingState.getTcpPort();
			ipAddress = CallRouter.routingState.hostAddress; 
		} else {
			NodeReply nodeReply = udpDetail.getReserveResponse();
			conversationId = nodeReply.getId();
			// In the reserve response, getType holds the TCP port and getText holds the host to
			// connect to.
			tcpPort = nodeReply.getType();
			ipAddress = nodeReply.getText();
		}
		
		// The mini header bytes plus the 8-byte conversation id must fit in these 14 bytes, or put
		// throws BufferOverflowException. The whole backing array is sent, including any bytes
		// left unwritten.
		ByteBuffer rejoinBuffer = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
		// 13 for a caller rejoin, 14 for a callee rejoin
		MiniHeader header = new MiniHeader((callerType == CallRole.Caller ? 13 : 14));
		
		rejoinBuffer.put(header.data);
		rejoinBuffer.putLong(conversationId);
		
		byte [] ipAddressValue = null; 
		String ipAddressString = "";
		// A literal IP is converted to bytes and ipAddressString stays empty, which later selects
		// the byte-array constructor of TcpConnection.
		if (HostResolver.isIpAddress(ipAddress)){
			ipAddressValue = HostResolver.toBytes(ipAddress);
			CallRouter.routingState.setUdpIp(HostResolver.resolve(ipAddress + HostResolver.domainSuffix));
		} else {
			// The string is left empty if resolution fails, which triggers the single retry below.
			ipAddressString = HostResolver.resolve(ipAddress + HostResolver.domainSuffix);
			CallRouter.routingState.setUdpIp(HostResolver.resolve(ipAddress + HostResolver.domainSuffix));
			if (StringUtils.isEmpty(ipAddressString))
			{
				// The lookup came back empty, so give the network a moment
				Session.logDebug(TAG, "Error looking up DNS.  Giving another pause to allow the network to return");
		        try
		        {
		            // One retry only, after a 2 000 ms pause; if the second lookup is also empty,
		            // execution falls through to the connect attempt.
		            Thread.sleep(2000);
		        }
		        catch (InterruptedException e)
		        {
		           Thread.interrupted();  
		        }
		        //Now try to resolve again
				ipAddressString = HostResolver.resolve(ipAddress + HostResolver.domainSuffix);
				CallRouter.routingState.setUdpIp(HostResolver.resolve(ipAddress + HostResolver.domainSuffix));
			}
		
		}
		
		TcpConnection socket = null;
		try {
			// An empty string chooses the byte-array address, and a non-empty one chooses the
			// resolved host name.
			if (StringUtils.isEmpty(ipAddressString))
				socket = new TcpConnection(ipAddressValue, tcpPort);
			else
				socket = new TcpConnection(ipAddressString, tcpPort);
				
			socket.sendBytes(rejoinBuffer.array());
			// A single byte is the whole reply, and the socket is closed before it is checked.
			byte response = socket.readDefaultByte();
			socket.close();
			// OK's code is -56, so only that exact byte approves the rejoin.
			if (response == ResponseStatus.OK.getCode()){
				Session.logDebug(TAG, "Rejoin approved. response: " + response + " after connecting on ip " + ipAddressValue +"("+ipAddressString+")" + " and port " + tcpPort);
				rejoinApproved = true;
			} else {
				Session.logDebug(TAG, "Rejoin rejected. response: " + response + " after connecting on ip " + ipAddressValue +"("+ipAddressString+")" + " and port " + tcpPort);
			}
			
		} catch (Exception e) {
			Session.logDebug(TAG, "Exception thrown while sending rejoin request: " + e.toString() + "\n");
			// The socket is closed on failure too; an error from close is logged and swallowed, so
			// the method still returns false.
			if (socket != null){
				try {
					socket.close();
				} catch (Exception closeException) {
					Session.logDebug(TAG, "Exception thrown while closing rejoin socket: " + closeException.toString());
				}
			}
			// Logs each stack frame as its own debug line.
			for(int i = 0; i < e.getStackTrace().length; i++){
				Session.logDebug(TAG,e.getStackTrace()[i].toString());	
			}
			Session.logDebug(TAG, "Rejoin rejected after exception");
		} 
		
		return rejoinApproved;
	}
}
