/*
 * Builds admin command packets for the node over TCP. A UserCommand and an optional user id and
 * secret are held, and createResponse turns them into an AdminCommandRequest whose constructor
 * overload matches how many optional values are present. Every instance uses request id 0, the
 * Admin instruction and the Unknown message type code. The packet-level reply handler reports OK
 * without looking at the packet, the list handler only defers to the base class, and plain-text
 * messages are ignored.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.AdminCommandRequest;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.messages.UserCommand;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.util.List;

public class AdminRequest extends NodeRequest
{
    //========================================================================================
	// Data Members
	//========================================================================================

	private static final Object marker = new Object ( );

	private final UserCommand lookup ;
	private final String 	  userId ; 
	private final String 	  secret ; 
	
    //========================================================================================
	// Constructor
	//========================================================================================	
	public AdminRequest ( final UserCommand lookup )
	{
		super			( 0, Instruction.Admin, MessageType.Unknown.getCode ( ) );
		
		this.lookup = lookup ;
		// Empty rather than null, so createResponse selects the command-only packet for this
		// constructor.
		this.userId = "" ;
		this.secret = "" ;
	}
	
	public AdminRequest ( final UserCommand lookup, final String userId )
	{
		super			( 0, Instruction.Admin, MessageType.Unknown.getCode ( ) );
		
		this.lookup = lookup ;
		this.userId = userId ;
		this.secret = "" ;
	}
	
	public AdminRequest ( final UserCommand lookup, final String userId, final String secret )
	{
		super			( 0, Instruction.Admin, MessageType.Unknown.getCode ( ) );
		
		this.lookup = lookup ;
		this.userId = userId ;
		this.secret = secret ;
	}
	
    //========================================================================================
	// Abstract Method Implementation
	//========================================================================================

	@Override
	protected ResponseStatus handleReply ( final TcpConnection connection, final PacketBase response )
	{
		return ResponseStatus.OK ;
	}

	@Override
	protected PacketBase createResponse (	final byte [ ] message,
	                                     	final long SessionId,
	                                     	final boolean webSnifferEnabled )
	{   
		// Chooses the packet overload from which optional values are set. A user id with an empty
		// secret, e.g. ("u1", ""), yields the user-id packet, and the secret is sent only when the
		// user id is also non-empty.
		return StringUtils.isEmpty ( userId ) ? new AdminCommandRequest ( message, lookup ) :
		       StringUtils.isEmpty ( secret ) ? new AdminCommandRequest ( message, lookup, userId ) :
		                                        new AdminCommandRequest ( message, lookup, userId, secret ) ;  
	}
	
	@Override
	protected TransportType getTransport ( ) { return TransportType.Tcp ; }
	
	@Override
	@SuppressLint("UseSparseArrays")
	protected void handleReply ( final int replyType, final List response )
	{		
		super.handleReply ( replyType, response );	
	}

	@Override
	protected void onMessage ( final String newMessage )
	{
		
	}

    //========================================================================================
	// Property Accessor
	//========================================================================================
    @Override
    public Object getLock ( ) { return marker ; }	
}
