/*
 * Describes a request that registers with a conference on a node. The conversation id, conference
 * number, coefficient, node id and instruction are kept as fields and copied into a
 * ConferenceRegistration when createResponse is called. The transport comes from CallRouter
 * mapping the inherited requestType. The packet handler reports OK, and a list reply only has its
 * first element logged. All instances share one lock object.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.messages.ConferenceRegistration;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.util.List;

public class JoinConferenceNodeRequest extends NodeRequest
{
	//========================================================================================
    // Data Members
    //========================================================================================
    private final long conversationId ;
    private final long conferenceNumber ;
    private final float coeff ;
    private final long nodeId2 ;
    private final Instruction instructionsNode ;

	//========================================================================================
	// Constructors.
	//========================================================================================

	public JoinConferenceNodeRequest( long conversationId, long conferenceNumber, float coeff, long nodeId2, Instruction instructionNode )
	{
        // The node id doubles as the request id passed to the base class, with message type 0.
        super( nodeId2, instructionNode, 0 );
		this.conversationId = conversationId;
		this.conferenceNumber = conferenceNumber;
		this.coeff = coeff;
		this.nodeId2 = nodeId2;
		this.instructionsNode = instructionNode;
	}
	
    //========================================================================================
	// Abstract Method Implementation
	//========================================================================================
	@Override
	protected ResponseStatus handleReply ( final TcpConnection tcpSession, final PacketBase packet )
	{
		return ResponseStatus.OK ;
	}

	@Override
	protected PacketBase createResponse ( final byte [ ] data, final long sessionId, final boolean webSnifferEnabled )
	{
		return new ConferenceRegistration(data, nodeId2, conversationId, conferenceNumber, coeff, instructionsNode);
	}

	@Override
	protected TransportType getTransport ( )
	{
		// Unlike the fixed-TCP requests in this package, the transport depends on requestType as
		// mapped by CallRouter.
		return CallRouter.toMessageType ( requestType ) ;
	}

	@Override
	protected void handleReply ( final int replyType, final List response )
	{
		super.handleReply ( replyType, response );

	    // Expects the first reply element to exist and be a String; an empty list throws
	    // IndexOutOfBoundsException.
	    Session.logDebug ( super.getClassName ( ), (String) response.get( 0 ) ) ;
	}

	@Override
	protected void onMessage ( final String message )
	{
	    // Nothing
	}

	//========================================================================================
	// Overides
	//========================================================================================
	static private final  Object marker = new Object( ) ;
	
	/**
	 * The marker is static, so every instance returns the same object.
	 */
	@Override
	public Object getLock ( )
	{
		return marker;
	}

	@Override
	public String toString ( )
	{
		// nodeId2 is not included in this text.
		final StringBuilder sb = new StringBuilder ( 64 ) ;
		sb.append ( "ClientJoinConferenceNodeRequest{" ) ;
		sb.append ( "conversationId=" ).append ( conversationId ) ;
		sb.append ( ", conferenceNumber=" ).append ( conferenceNumber ) ;
		sb.append ( ", coeff=" ).append ( coeff ) ;
		sb.append ( ", instructionsNode=" ).append ( instructionsNode ) ;
		sb.append ( '}' ) ;
		return sb.toString ( ) ;
	}
}
