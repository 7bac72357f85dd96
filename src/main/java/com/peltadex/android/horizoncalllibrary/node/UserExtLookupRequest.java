/*
 * Looks up a user extension through an admin command over TCP. The user name is sent in an
 * AdminCommandRequest with the fixed UserExtLookup command, and the second element of the list
 * reply is kept as the label that getHost returns. Every instance uses request id 0, the Admin
 * instruction and the Unknown message type code, and all instances share one lock.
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

public class UserExtLookupRequest extends NodeRequest
{
    //========================================================================================
	// Data Members
	//========================================================================================
	private static final Object SENTINEL = new Object ( ) ;

	/**
	 * Stays null until a reply with at least two elements arrives.
	 */
	private String label ;
	private final UserCommand lookupType = UserCommand.UserExtLookup ;
	private final String userName ;
	
    //========================================================================================
	// Constructor
	//========================================================================================	
	public UserExtLookupRequest ( final String userName )
	{
		super			( 0, Instruction.Admin, MessageType.Unknown.getCode ( ) );
		
		this.userName 	= userName ;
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
	                                     	final long sessionId,
	                                     	final boolean webSnifferEnabled )
	{
		// An empty user name sends the command alone; otherwise the name goes with it.
		return StringUtils.isEmpty ( userName ) ?
		new AdminCommandRequest ( message, lookupType ) :
		new AdminCommandRequest ( message, lookupType, userName ) ;      
	}
	
	@Override
	protected TransportType getTransport ( ) { return TransportType.Tcp ; }
	
	@Override
	@SuppressLint("UseSparseArrays")
	protected void handleReply ( final int replyType, final List response )
	{		
		super.handleReply ( replyType, response );
		
		// A shorter reply leaves label unchanged, so getHost keeps its earlier value or null.
		if ( response.size ( ) >= 2 )
		    label = (String) response.get ( 1 ) ;
	}

	@Override
	protected void onMessage ( final String newMessage ) {}

    //========================================================================================
	// Property Accessor
	//========================================================================================
    public String getHost ( ) { return label ; }
    
    /**
     * Static sentinel shared by all instances, so anything that locks on it covers every lookup at
     * once.
     */
    @Override
    public Object getLock ( ) { return SENTINEL ; }	
}
