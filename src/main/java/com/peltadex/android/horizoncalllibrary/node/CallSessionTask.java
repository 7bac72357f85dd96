/*
 * Runs one outgoing call setup on a worker thread. It connects over TCP to the host named in a
 * NodeReply and sends a little-endian setup packet. It then polls every 100 ms for the peer's
 * reply until a final byte arrives, the task is cancelled, or the ringing deadline passes. On
 * reply 3 or 27 it reads the peer's two-byte port and hands a UdpDetails to resultQueue; otherwise
 * it reports the last byte to statusQueue. Because run always leaves cancelled set, finished is
 * the flag that shows success.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.os.Message;

import com.peltadex.android.horizoncalllibrary.RefreshMode;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.protocol.MiniHeader;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;

public class CallSessionTask implements Runnable
{
	//========================================================================================
	// Data Members
	//========================================================================================
	private static final String TAG = CallSessionTask.class.getName ( ) ;


	/** The reply describing the call to set up */
	private final NodeReply			request ;
	
	/** Set when the call is cancelled or has ended **/
	private volatile boolean		cancelled ;
	
	/** Set once the peer has sent its port **/
	private volatile boolean		finished ;

	/**
	 * Receives at most one UdpDetails per run, and only when both port bytes are read.
	 */
	private final Queue		        resultQueue ;
	/**
	 * Receives at most one status byte per run: 3 after a successful port read, or the last reply
	 * byte when the call does not proceed.
	 */
	private final Queue		        statusQueue ;
	/**
	 * A blocking queue, so put can wait for room; an interrupt there is caught by the generic
	 * handler in run and ends the call.
	 */
	private final BlockingQueue     signalQueue ;

    //========================================================================================
    // Constructor
    //========================================================================================
	public CallSessionTask ( final NodeReply request, final Queue resultQueue, final Queue statusQueue, final BlockingQueue signalQueue )
	{
		this.request        = request ;
		this.cancelled      = false ;
		this.resultQueue    = resultQueue ;
		this.statusQueue    = statusQueue ;
		this.finished       = false ;
		this.signalQueue    = signalQueue ;
	}
	
    //========================================================================================
    // Property Accessors
    //========================================================================================
	/** Sets the cancel status **/
	public void setCancelled ( final boolean cancelled )
	{
		this.cancelled = cancelled ;
	}
	
	/** Gets the cancel status **/
	public boolean getCancelled ( )
	{
		return cancelled ;
	}
	
	/** Gets the finished status **/
	public boolean getFinished ( )
	{
		return finished ;
	}

    //========================================================================================
    // Runnable Implementation
    //========================================================================================
	@Override
	public void run ( )
	{
		if ( !cancelled )
		{
			// The setting is in seconds, so 30 becomes 30000 ms; a value of 0 or less disables the
			// deadline below.
			final int timeout = SettingsStore.getInt ( Setting.RingingTimeout ) * 1000  ;

			// Setup the request data
			final ByteBuffer requestBytes = ByteBuffer.allocate ( 42 ).order ( ByteOrder.LITTLE_ENDIAN ) ;
			final MiniHeader requestHeader = new MiniHeader ( 3 ) ;
			requestBytes.put ( requestHeader.data ) ;
			requestBytes.putLong ( request.getId() ) ;
			requestBytes.put ( (byte) SettingsStore.getInt ( Setting.CallQuality ) ) ;
			requestBytes.put ( request.getStatus() == ResponseStatus.ReservedPhone ? (byte) 0 : (byte) 1 ) ;
			requestBytes.putLong ( request.getDuration() ) ;
			requestBytes.putLong ( request.getTimestamp() ) ;

			final String terminalId = SettingsStore.getString ( Setting.TerminalID ) ;

            // Routing state is set before connecting, so it holds this call's id and host even if
            // the connection fails.
            CallRouter.routingState.sessionId = request.getId();
            CallRouter.routingState.setHost(request.getText());

            requestBytes.put ( terminalId.getBytes() ) ;

			byte [ ] ip = null ;
			// An IP literal skips name resolution and leaves domain empty; any other text gets the
			// domain suffix and goes through HostResolver.resolve.
			String domain = HostResolver.isIpAddress( request.getText() ) ? "" : HostResolver.resolve( request.getText() + HostResolver.domainSuffix ) ;

			if ( HostResolver.isIpAddress( request.getText() ) )
			{
				ip = HostResolver.toBytes( request.getText() ) ;
			}

			TcpConnection DirectConnection = null ;

			try
			{
				DirectConnection = StringUtils.isEmpty ( domain ) ?
						new TcpConnection ( ip, request.getType() ) : new TcpConnection ( domain, request.getType() ) ;

				DirectConnection.sendBytes ( requestBytes.array() ) ;

				if ( request.isEnabled() )
				{
					// Enabled requests signal 26 as soon as the setup is sent; otherwise 26 is
					// signalled on each interim 26 from the peer while not cancelled.
					signalQueue.put( 26 ) ;
				}

				byte messageType = ResponseStatus.Error.getCode() ;

				boolean lookingForReply  = true ;
				
				long timeRemaining = timeout > 0 ? System.currentTimeMillis() + timeout : 0 ;
				
				// Wait for the peer's reply
				while ( lookingForReply )
				{
					// Handle cancel if nothing is pending, or timeout
					// once the ringing time has passed; tell the peer (5)
					if ( DirectConnection.checkAvailable() == 0 && cancelled )
					{
						DirectConnection.sendByte ( (byte) 5 ) ;
						lookingForReply = false ;
					}
					else if ( timeRemaining > 0 && System.currentTimeMillis() > timeRemaining )
					{
						// Timing out marks the task cancelled, so the port branch below is
						// skipped.
						cancelled = true ;
						DirectConnection.sendByte ( (byte) 5 ) ;
						lookingForReply = false ;
					}
					// Otherwise, check for a reply byte from the peer....
					else if ( DirectConnection.checkAvailable() > 0 )
					{
						messageType = DirectConnection.readDefaultByte() ;
						// 26 is an interim signal: keep waiting
						if ( messageType == 26 )
						{
							lookingForReply = true ;

							// The primary values are copied into Session on each interim reply,
							// before the final outcome is known.
							Session.ratioX     = request.getPrimaryAddress().getFirst() ;
							Session.ratioY     = request.getPrimaryAddress().getSecond() ;
							Session.fadeAlpha  = request.getPrimaryAddress().getThird() ;

							CallActivity.muteHandler.sendMessage ( new Message ( )) ;

							if ( !request.isEnabled() && !cancelled )
							{
								signalQueue.put( 26 ) ;
							}
						}
						else
						{
							// any other byte ends the wait
							lookingForReply = false ;
						}
					}

					// This sleep also runs once after the final byte is read, just before the loop
					// exits.
					Thread.sleep ( 100 ) ;
				}

				// With 27, the signal is also queued and the UdpDetails gets a false final flag.
				if ( !cancelled && ( messageType == 3 || messageType == 27 ) )
				{
					if ( messageType == 27 )
					{
						signalQueue.put( 27 ) ;
					}

					byte [] portBytes = new byte[2] ;
					// Waits up to TcpConnection.readTimeout for both bytes; a shorter read leaves
					// both queues untouched.
					int bytesRead = DirectConnection.receiveFully ( portBytes, 2, TcpConnection.readTimeout ) ;

					if ( bytesRead == 2 )
					{
						final ByteBuffer port = ByteBuffer.wrap( portBytes ).order( ByteOrder.LITTLE_ENDIAN ) ;

						// The mask reads the short as unsigned. Bytes 0x50, 0xC3 give 0xC350,
						// which becomes 50000 rather than -15536.
						final int mappedPort = port.getShort() & 0xFFFF ;

						byte currency = DirectConnection.checkAvailable() > 0 ? DirectConnection.readDefaultByte() : 0 ;
						
						// Set before the cancel check, so a cancel that arrives after the port
						// read still leaves finished true.
						finished = true ;
						
						if ( !cancelled )
						{
							Session.ratioX     = request.getPrimaryAddress().getFirst() ;
							Session.ratioY     = request.getPrimaryAddress().getSecond() ;
							Session.fadeAlpha  = request.getPrimaryAddress().getThird() ;

							Session.zoomLevel  = request.getSecondaryAddress().getFirst() ;
							Session.density    = request.getSecondaryAddress().getSecond() ;
							Session.lastScale  = request.getSecondaryAddress().getThird() ;

						    CallRouter.routingState.setPhoneNumber ("00" + request.getTimestamp());

                            if ( StringUtils.isEmpty( domain ) )
                                resultQueue.offer( new UdpDetails( mappedPort, ip, currency,
                                        (byte) ( request.getStatus() == ResponseStatus.ReservedPhone ? 0 : 1 ), request.getId(), request,
                                        messageType != 27 ) ) ;
                            else
                                resultQueue.offer( new UdpDetails( mappedPort, domain, currency,
                                        (byte) ( request.getStatus() == ResponseStatus.ReservedPhone ? 0 : 1 ), request.getId(), request,
                                        messageType != 27 ) ) ;

							statusQueue.offer( (byte) 3 ) ;
						}
					}
				}
				else
				{
					// Reports the last byte read, or the Error code if the peer sent nothing. This
					// covers cancel, timeout and any reply other than 3 or 27.
					statusQueue.offer ( messageType ) ;

					cancelled = true ;

					if ( RoutingHelper.reserveRequest != null )
					{
						RoutingHelper.reserveRequest.cancel() ;
					}
				}

				if ( DirectConnection != null )
				{
					Session.logDebug ( CallSessionTask.TAG, "Bytes Out: " + DirectConnection.getSentLength ( ) ) ;
					Session.logDebug ( CallSessionTask.TAG, "Bytes In : " + DirectConnection.getReceivedLength ( ) ) ;

                    // The charge is logged in hundredths, e.g. 0.125 logs as 12.
                    float nextCharge = CallRouter.chargeCalculator.chargeDataCostOf( DirectConnection, TransportType.Tcp, RefreshMode.RealTime ) ;
                    Session.logDebug( CallSessionTask.TAG, "Charge = " + (int) ( 100f * nextCharge ) + " (" + nextCharge + ")" ) ;
                    SettingsFragment.requestScreenUpdate( ) ;
					
					DirectConnection.close ( ) ;
				}
			}
			catch ( Exception e )
			{
				cancelled = true ;

				if ( DirectConnection != null )
				{
					try
					{
						DirectConnection.close ( ) ;
					}
					catch ( Exception ignored )
					{
					}
				}
			}
			finally
			{
				// Runs on every exit path, so getCancelled returns true after run ends even when
				// setup succeeded.
				cancelled = true ;
			}
		}
	}
}
