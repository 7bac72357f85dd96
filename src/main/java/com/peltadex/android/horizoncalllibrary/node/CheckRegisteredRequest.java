/*
 * Asks the node over TCP whether a set of node ids is registered and gathers the answer into a
 * long array. A plain-text message fills values from a comma-separated list of ids. A list reply
 * can also carry names and a list of further indices. For each index a request of this same class
 * is executed in turn and its values are appended. Callers read the merged result through getHost.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.util.ArrayList;
import java.util.List;

public class CheckRegisteredRequest extends NodeRequest
{
    //========================================================================================
	// Data Members
	//========================================================================================
	protected long [ ] 	values ;
	protected Long [ ] 	nodeIds ;
	
	protected String [ ] names ;
	protected List indices ;
	
	/**
	 * Static, so every instance returns the same lock object from getLock.
	 */
	private static final Object marker = new Object ( ) ;
	
    //========================================================================================
	// Constructor
	//========================================================================================	
	public CheckRegisteredRequest( final long requestId, final Long [ ] otherNodeIds )
	{
		super			( requestId, Instruction.CheckIfRegistered, MessageType.Unknown.getCode ( ) );
		
		nodeIds = otherNodeIds ;
	}
	
	public CheckRegisteredRequest( final long requestId, final Long [ ] otherNodeIds, final int probableIndex )
	{
		super			( requestId, Instruction.CheckIfRegistered, MessageType.Unknown.getCode ( ) );
		
		nodeIds = otherNodeIds ;
		// nodeIndex is inherited; the follow-up requests built in handleReply use this constructor
		// to target a single index.
		nodeIndex = probableIndex ;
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
		// Fully qualified because this class shares its simple name with the message type it
		// builds.
		return new com.peltadex.android.horizoncalllibrary.messages.CheckRegisteredRequest ( message, nodeIds, webSnifferEnabled );           
	}
	
	@Override
	protected TransportType getTransport ( ) { return TransportType.Tcp ; }
	
	@Override
	protected void handleReply ( final int replyType, final List response )
	{		
		super.handleReply ( replyType, response );	
		
		// replyType is compared as a count: above 0 the first element is read as comma-separated
		// names, above 1 the second as an index list.
		if ( replyType > 0 )
			names = ( (String) response.get ( 0 ) ).split ( "," ) ;

		if ( replyType > 1 )
        {
            if (StringUtils.isNotEmpty((String) response.get(1))) {
                String strList = (String) response.get(1);

                String [ ] nodes = strList.split(",");

                List test = new ArrayList();

                for (int i = 0; i < nodes.length; i++)
                    test.add(Integer.parseInt(nodes[i]));

                indices = test;

                if (indices.size() > 0) {
                    // Query each further index and append its results to the values
                    for (int i = 0; i < indices.size(); i++) {
                        // Each follow-up uses request id 0 and the same node ids. They run one
                        // after another here, and only an OK status with a non-empty result adds
                        // values.
                        CheckRegisteredRequest test2 = new CheckRegisteredRequest(0, nodeIds, (Integer) indices.get(i));

                        if (test2.execute2() == ResponseStatus.OK) {
                            if (test2.getHost() != null && test2.getHost().length > 0) {
                                long[] res = test2.getHost();

                                // Existing values come first, then the new ones, with null values
                                // counted as empty; e.g. [4, 9] plus [12] gives [4, 9, 12].
                                long[] ret = new long[(values == null ? 0 : values.length) + res.length];

                                int j = 0;

                                if (values != null) {
                                    for (int k = 0; k < values.length; k++, j++)
                                        ret[j] = values[k];
                                }

                                for (int k = 0; k < res.length; k++, j++)
                                    ret[j] = res[k];

                                values = ret;
                            }
                        }
                    }
                }
            }
        }
	}

	@Override
	protected void onMessage ( final String newMessage )
	{
     	if ( !StringUtils.isEmpty ( newMessage ) )
		{
			String [ ] nodes = newMessage.split ( "," );

			if ( nodes.length != 0 )
			{
				// Replaces any earlier values. Long.parseLong throws NumberFormatException on an
				// entry that is not a number, leaving the remaining slots at 0.
				values = new long [ nodes.length ];

				for ( int i = 0; i < values.length; i++ )
				{
					String val = nodes [ i ];
					long node = Long.parseLong ( val ) ;
					values [ i ] = node ;
				}
			}
		}
	}

    //========================================================================================
	// Property Accessor
	//========================================================================================	
    public long [ ] getHost ( ) { return values ; }
    
    @Override
    public Object getLock ( ) { return marker ; }
}
