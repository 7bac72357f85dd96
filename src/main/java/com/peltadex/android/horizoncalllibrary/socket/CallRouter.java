/*
 * Client side of a TCP call and message protocol, with host names and ports held in static fields
 * that every instance shares. The request methods open a TcpConnection, send a packet and read a
 * one-byte status. When that status is 200 they read a 4-byte little-endian server value and
 * answer with a digest built from three stored terminal pins. An incoming call runs in order:
 * handleServerRouting fills the shared routingState, startRinging then connects to the endpoint it
 * names, and sendTalking, sendBusy or receiveCancel finish and close that ringing socket. Charges
 * and balances go through the shared chargeCalculator account.
 */
package com.peltadex.android.horizoncalllibrary.socket;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.RefreshMode;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.sending.AttachmentSendTask;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.UdpDetails;
import com.peltadex.android.horizoncalllibrary.protocol.DigestHelper;
import com.peltadex.android.horizoncalllibrary.protocol.PutUserMessageRequest;
import com.peltadex.android.horizoncalllibrary.protocol.RingingReply;
import com.peltadex.android.horizoncalllibrary.protocol.ServerRouting;
import com.peltadex.android.horizoncalllibrary.protocol.TerminalRecord;
import com.peltadex.android.horizoncalllibrary.protocol.TopUpReply;
import com.peltadex.android.horizoncalllibrary.protocol.TopUpRequest;
import com.peltadex.android.horizoncalllibrary.protocol.UserAccount;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CallRouter
{
	private final static String logTag = CallRouter.class.getName();

	/**
	 * Static, so each new CallRouter overwrites both hosts for every user of this class.
	 */
	public static String primaryHost;
	public static String failoverHost;
	/**
	 * These ports are all derived from one value in setBasePort; they are static even though
	 * setBasePort writes them through this.
	 */
	protected static int basePort;
	protected static int routingPort;
	protected static int callingPort;
	protected static int textPort;
	protected static int messagePort;
	protected static int reservePort;
	protected static int ringingPort;
	protected static int talkingPort;	//basePort + 100
	/**
	 * Taken from the last ServerRouting that handleServerRouting parsed, whether that call was
	 * accepted or refused as busy.
	 */
	protected static byte routingType;

	/**
	 * Shared account whose idBytes and extension go into the top-up and message packets;
	 * CreditTopUp stores the new balance here, and the logging methods ask it for data costs.
	 */
	public static UserAccount chargeCalculator = new UserAccount(null);
	/**
	 * Shared call state written by handleServerRouting, startRinging and applyRoutingUpdate;
	 * startRinging reads the address, port, session id and dialled number that handleServerRouting
	 * stored.
	 */
	public static final CallDetails routingState = new CallDetails();
	/** The same object as routingState. */
	public static final CallDetails PhoneNumberUtils = routingState;

	/**
	 * Opened by startRinging; sendTalking and sendBusy close it and set it to null, while
	 * receiveCancel closes it but leaves the reference.
	 */
	protected TcpConnection ringingSocket;

	// Constructor
	public CallRouter(String primaryServer, String failoverServer, int DefaultPort)
	{
		// Assigns static fields, so the most recently constructed router sets the hosts and ports
		// for every instance.
		primaryHost = primaryServer;
		failoverHost = failoverServer;
		setBasePort(DefaultPort);

	}

	// Methods
	public static long parsePhoneNumber(String phoneNumberIn)
	{
		// A null number gives -1. Otherwise one leading "00", every '*', the first '+' and the
		// first '#' are removed before parsing. Any other non-digit, or an empty result, makes
		// parseLong throw NumberFormatException. Example: "+0044123" keeps its "00" because the
		// '+' is still in front during that check, becomes "0044123", and parses to 44123.
		if (phoneNumberIn == null)
			return -1;
		if (phoneNumberIn.startsWith("00"))
			phoneNumberIn = phoneNumberIn.substring(2, phoneNumberIn.length());

		phoneNumberIn = phoneNumberIn.replace("*", "");

		phoneNumberIn = phoneNumberIn.replaceFirst("\\+", "");
		phoneNumberIn = phoneNumberIn.replaceFirst("#", "");
		return Long.parseLong(phoneNumberIn);
	}

	public static ResponseStatus toRoutingStatus(byte b)
	{
		return ResponseStatus.fromCode(b);
	}

	public static TransportType toMessageType(int i)
	{
		// Only the low 8 bits are kept, so 256 plus a code matches the same type as the code
		// alone. VoiceMail and any unknown code both map to Voice.
		byte b = (byte) i;
		if (b == MessageType.Text.getCode())
			return TransportType.Text;
		else if (b == MessageType.VoiceMail.getCode())
			return TransportType.Voice;
		else if (b == MessageType.Sms.getCode())
			return TransportType.Sms;
		else
			return TransportType.Voice;
	}

	// Converts .NET ticks (100 ns units since 0001-01-01) to a UTC calendar
	public static Calendar ticksToCalendar(long ticks)
	{
		// Subtracting the ticks between 0001-01-01 and 1970-01-01 and dividing by 10000 turns 100
		// ns ticks into Unix milliseconds. Example: 621355968000000000 gives 0 ms, which is
		// 1970-01-01 00:00 UTC.
		Date dt = new Date((ticks - 621355968000000000L) / 10000L);
		// A UTC calendar makes the field values independent of the device time zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(dt);
		return c;
	}

	private void playProgressMedia(ServerRouting serverRouting, boolean isPrivate)
	{
		// Sends only when a custom file is chosen and ends in ".mp3" or ".spx". The file is sent
		// as a ProgressMedia attachment addressed to "+" followed by the routing user id.
		String fileName = SettingsStore.getString(Setting.ChosenCustomProgressMedia);
		if (StringUtils.isNotEmpty(fileName)
				&& (fileName.endsWith(".mp3") || fileName.endsWith(".spx")))
		{
	        String datetime = DateFormatter.format(GregorianCalendar.getInstance());
	
	        ChatThread message =  new DirectMessage("+" + String.valueOf(serverRouting.getUserId()), 1, "", MessageType.ProgressMedia.getCode(), datetime, 5,
	                true, fileName, "", TimeProvider.now(), 0, false, null, 0);
	        
	        AttachmentSendTask sendTask = new AttachmentSendTask(MainActivity.getInstance(), 0, message,
	        		message.getMessageId(), isPrivate, 0);
	        sendTask.send();
		}
	}

	/**
	 * Logs the bytes sent and received on a connection and their data cost.
	 */
	public static void logCharge(String tag, TcpConnection clientSocket)
	{
		// The cost comes from getDataCostIfEnabled with NotTcp and RealTime. It is logged as the
		// cost times 100 truncated to an int, so 0.057 logs as 5.
		Session.logDebug(tag, "Bytes Out: " + clientSocket.getSentLength());
		Session.logDebug(tag, "Bytes In : " + clientSocket.getReceivedLength());
		float charge = chargeCalculator.getDataCostIfEnabled(clientSocket, TransportType.NotTcp, RefreshMode.RealTime);
		Session.logDebug(tag, "Charge = " + (int) (charge * 100) + " (" + charge + ")");
		SettingsFragment.requestScreenUpdate();
	}

	/**
	 * Logs the bytes sent and received on a connection and charges their data cost.
	 */
	public static void logChargeDetail(String tag, TcpConnection clientSocket, TransportType transportType, RefreshMode refreshMode)
	{
		// With a null socket nothing is logged or charged. Otherwise the cost goes through
		// chargeDataCostOf with the caller's transport type and refresh mode.
		if (clientSocket != null)
		{
			Session.logDebug(tag, "Bytes Out: " + clientSocket.getSentLength());
			Session.logDebug(tag, "Bytes In : " + clientSocket.getReceivedLength());
			float charge = chargeCalculator.chargeDataCostOf(clientSocket, transportType, refreshMode);
			Session.logDebug(tag, "Charge = " + (int) (charge * 100) + " (" + charge + ")");
			SettingsFragment.requestScreenUpdate();
		}
	}

	/**
	 * Must be called straight after the server's OK byte, because it consumes the next 4 bytes as
	 * a little-endian int. Bytes 01 00 00 00 read as 1. The int is hashed with the three stored
	 * pins and the timestamp.
	 */
	private byte[] computeAuthToken(TcpConnection connection, long timestamp) throws IOException, NoSuchAlgorithmException
	{
		byte[] b = new byte[4];
		connection.receiveFully(b, b.length, TcpConnection.readTimeout);
		ByteBuffer response = ByteBuffer.wrap(b);
		response.order(ByteOrder.LITTLE_ENDIAN);
		int server_crc32 = response.getInt();

		return DigestHelper.digestHeader(SettingsStore.getLong(Setting.TerminalPin1), SettingsStore.getLong(Setting.TerminalPin2), SettingsStore.getLong(Setting.TerminalPin3),
				server_crc32, timestamp);

	}

	/**
	 * -2 means no network. CreditTopUp treats any value other than 200 as a failure code to
	 * return.
	 */
	private static int getSessionStatus()
	{
		if (!Session.isNetworkAvailable())
		{
			return -2;
		}

		return 200;
	}

	/**
	 * Returns 200 on success. Otherwise it returns -2 with no network, the status byte the server
	 * refused with, the nonzero TopUpReply status, or 6 if anything throws. The socket is closed
	 * in every case.
	 */
	public int CreditTopUp(String voucherNumber, long yyyymmdd, long pin_no, long timestamp, long max, long sum_odd_1_6)
	{
		boolean success = true;
		int responseByte = 200;
		TcpConnection clientSocket = null;
		try
		{
			int status = getSessionStatus();
			if (status != responseByte)
			{
				success = false;
				responseByte = status;
			}
			else
			{
				// /////////////
				// Open TCP
				// /////////////
				if (SettingsStore.getBoolean(Setting.AllowFailover))
					clientSocket = new TcpConnection(primaryHost, failoverHost, textPort);
				else
					clientSocket = new TcpConnection(primaryHost, textPort);
			
				// /////////////
				// Send TopUp Request
				// /////////////
				TopUpRequest topupRequest = new TopUpRequest(chargeCalculator.idBytes, chargeCalculator.getUserExt(),
						voucherNumber, yyyymmdd, pin_no);
				// The request is answered by one status byte. The last-check time is updated once
				// that byte is read, even when it is a refusal.
				clientSocket.sendBytes(topupRequest.packet);
				responseByte = toRoutingStatus(clientSocket.readDefaultByte()).getCode();
				CallManager.updateLastCheckTime();

				if (responseByte == 200)
				{
					// /////////////
					// Get Command and Authorize
					// /////////////
					byte[] b = new byte[4];
					// Same server-value read as computeAuthToken, but the digest also covers max
					// and sum_odd_1_6 through digestExtendedHeader.
					clientSocket.receiveFully(b, b.length, TcpConnection.readTimeout);
					ByteBuffer response = ByteBuffer.wrap(b);
					response.order(ByteOrder.LITTLE_ENDIAN);
					int server_crc32 = response.getInt();

					byte[] dg = DigestHelper.digestExtendedHeader(SettingsStore.getLong(Setting.TerminalPin1),
							SettingsStore.getLong(Setting.TerminalPin2), SettingsStore.getLong(Setting.TerminalPin3), server_crc32,
							timestamp, max, sum_odd_1_6);
					clientSocket.sendBytes(dg);
					responseByte = toRoutingStatus(clientSocket.readDefaultByte()).getCode();

					if (responseByte == 200)
					{
						// /////////////
						// Read TopUp Reply
						// /////////////
						byte[] b2 = new byte[5];
						// The top-up reply has a fixed length of 5 bytes, and TopUpReply parses
						// the status and the balance from it.
						clientSocket.receiveFully(b2, b2.length, TcpConnection.readTimeout);
						TopUpReply reply = new TopUpReply(b2);
						if (reply.status == 0)
						{
							chargeCalculator.setBalance(reply.balance);
						}
						else
						{
							// A nonzero reply status is passed back to the caller as the result
							// code.
							responseByte = reply.status;
							success = false;
						}
					}
					else
						success = false;
				}
				else
				{
					success = false;
				}
			}
		}
		catch (Exception e)
		{
			success = false;
			// Connection, read and digest failures all end up here as code 6.
			responseByte = 6;
			Session.logError(logTag, "CreditTopUp", e);
		}
		finally
		{
			if (clientSocket != null)
				clientSocket.close();
		}

		if (success)
			return 200;
		else
			return responseByte;
	}

	public int applyRoutingUpdate(UdpDetails routingUpdate)
	{
		// Copies the UDP endpoint and caller-id type into routingState and the call index into the
		// static CallDetails.callStatus. No check is made, so the method always returns 200.
		routingState.setUdpIp(routingUpdate.getUdpIp());
		routingState.setUdpPort(routingUpdate.getUdpPort());
		routingState.cidType = routingUpdate.getCidType();
		CallDetails.callStatus = routingUpdate.getVCallIndex();
		return 200;
	}
	
    /**
     * Returns -2 when not logged in and 6 when anything throws, a null message included. Otherwise
     * it returns the last status byte read, which is the refusal from the first exchange or the
     * reply to the data.
     */
    public int putUserTextMessage(String toPhoneNumber, long messageId, long timestamp, String message)
    {
            byte responseByte;
            TcpConnection clientSocket = null;
            try
            {
                    if (Session.isLoggedIn())
                    {
                            //////////////////////////
                            // Open TCP
                            //////////////////////////
                            if (SettingsStore.getBoolean(Setting.AllowFailover))                            
                                    clientSocket = new TcpConnection(primaryHost, failoverHost, messagePort);
                            else
                                    clientSocket = new TcpConnection(primaryHost, messagePort);
                            
                            
                            //////////////////////////
                            // Send Request
                            //////////////////////////
                            PutUserMessageRequest request = new PutUserMessageRequest(chargeCalculator.idBytes, chargeCalculator.getUserExt(), toPhoneNumber, messageId);
                            clientSocket.sendBytes(request.packet);
                            // Only an OK status moves on to the digest and data exchange. Any
                            // other byte is returned as it is.
                            responseByte = toRoutingStatus(clientSocket.readDefaultByte()).getCode();
                            CallManager.updateLastCheckTime();
    
                            if (responseByte == ResponseStatus.OK.getCode())
                            {
                                    // read server crc and compute the digest
                                    byte[] dg = computeAuthToken(clientSocket, timestamp);
                                    			
                                    //////////////////////////
                                    // Send Data
                                    //////////////////////////
            				
		                    byte[] data = message.getBytes();
		                    // The message is encoded with the platform default charset. Lengths
		                    // above 32767 bytes wrap when cast to short, which makes the
		                    // allocation or the put throw, so such messages return 6.
		                    short dataSize = (short) data.length;
		
		                    // The 30 extra bytes hold the 8-byte timestamp, the 2-byte length and
		                    // the digest, so the whole array is sent and is filled exactly when
		                    // the digest is 20 bytes.
		                    byte[] buffer = new byte[dataSize + 30];
		                    ByteBuffer bb = ByteBuffer.wrap(buffer);
		                    bb.order(ByteOrder.LITTLE_ENDIAN);
		                    bb.putLong(timestamp);
		                    bb.put(dg);
		                    bb.putShort(dataSize);
		                    bb.put(data);
		
		                    clientSocket.sendBytes(bb.array());
		                    responseByte = toRoutingStatus(clientSocket.readDefaultByte()).getCode();
		                }
		         }
		         else
		                 responseByte = -2;
		     }
		     catch (Exception e)
		     {
		    	 responseByte = 6;
		         Session.logError(logTag, "PutUserTextMessage Exception:", e);
		     }
		     finally
		     {
		             if (clientSocket != null)
		             {
		         	   // Runs even after an exception, so any connection that opened is charged as
		         	   // Text before it is closed.
		         	   logChargeDetail("PutUserMessage", clientSocket, TransportType.Text, RefreshMode.RealTime);
		     	       clientSocket.close();
		             }
		     }
		
		     return responseByte;
    }

	/**
	 * The data argument is the header already read from the socket. Any generic data of the size
	 * it names is then read, decrypted and stored as UTF-8 text. The call is accepted only when
	 * the session is not connected, not in advert mode, and the phone's call state is 0 (idle).
	 * The server gets ReservedPhone or Busy followed by the 8-byte little-endian conversation id.
	 * If anything throws, Error is returned and no reply byte is sent.
	 */
	public ResponseStatus handleServerRouting(TcpConnection clientSocket, byte[] data)
	{
		ResponseStatus responseByte = ResponseStatus.Error;

		try
		{
			// ( 3) GENERIC
			Session.logDebug(logTag, "(3) Starting ServerRouting...");
			ServerRouting serverRouting = new ServerRouting(data);
			short genericDataSize = serverRouting.getGenericDataSize();
			if (genericDataSize > 0)
			{
				byte[] dataBuffer2 = new byte[genericDataSize];
				Session.logDebug(logTag, "(4) Receive routing data...");
				clientSocket.receiveFully(dataBuffer2, genericDataSize, TcpConnection.readTimeout);
				ByteCipher bc = new ByteCipher();
				String genericData = new String(bc.decrypt(dataBuffer2), "UTF-8");
				serverRouting.setGenericData(genericData);
			}

			routingType = serverRouting.getRoutingType();
			// The display number is set before the busy check, so a refused call still overwrites
			// it.
			routingState.setDisplayNumber(String.valueOf(serverRouting.getUserId()));

			TelephonyManager manager = (TelephonyManager) (Session.getContext().getSystemService(Context.TELEPHONY_SERVICE));

			if ((Session.isConnected() == false) && (Session.isAdvertMode() == false)
					&& (manager.getCallState() == 0))
			{
				// These session values are reset to 0 only on the accept path.
				Session.ratioX = 0;
				Session.ratioY = 0;
				Session.fadeAlpha = 0;
				Session.logDebug(logTag, "(4) Send reserved...");
				// allow the call to go ahead
				clientSocket.sendByte(ResponseStatus.ReservedPhone.getCode());
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				long l = serverRouting.getConversationId();
				buffer.putLong(l);
				clientSocket.sendBytes(buffer.array());

				// Set routingState properties
				InetAddress ipAddress = serverRouting.getIpAddress();

				// startRinging later connects to this address and TCP port, so they must be stored
				// before it runs.
				routingState.setUdpIp(ipAddress.getHostAddress());
				routingState.setTcpPort(serverRouting.getTcpPort());
				routingState.sessionId = serverRouting.getConversationId();
				routingState.setHost(serverRouting.getTerminalId());
				routingState.numberDialled = serverRouting.getNumberDialled();
				routingState.extraInfo = serverRouting.getTerminalId();

            	boolean isPrivate = Session.isConversationPrivate(routingState.getPhoneNumber());

				// Progress media is sent only when Session.invalidRowId is not -1.
				if (Session.invalidRowId == -1)
				{
					Session.logDebug(logTag, "(5) DONT SEND PROGRESS");
				}
				else
				{
					Session.logDebug(logTag, "(5) SEND PROGRESS");
					playProgressMedia(serverRouting, isPrivate);
				}
				responseByte = ResponseStatus.OK;
			}
			else
			{
				clientSocket.sendByte(ResponseStatus.Busy.getCode());
				ByteBuffer buffer = ByteBuffer.allocate(8);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				long l = serverRouting.getConversationId();
				buffer.putLong(l);
				clientSocket.sendBytes(buffer.array());
				responseByte = ResponseStatus.Busy;
			}
		}
		catch (UnknownHostException e)
		{
			Session.logError(logTag, "ServerRouting", e);
			responseByte = ResponseStatus.Error;
		}
		catch (Exception e)
		{
			Session.logError(logTag, "ServerRouting", e);
			responseByte = ResponseStatus.Error;
		}

		return responseByte;
	}

	protected TcpConnection clientRoutingSocket;
	protected TcpConnection clientCallingSocket;
	protected boolean cancelled;
	
	// Cancels the routing socket, falling back to the calling socket if that fails
	public boolean cancelRouting()
	{
		// Sends control byte 5 on the routing socket and returns true once that send succeeds. The
		// calling socket is tried only when the routing socket is null or its send throws. Each
		// socket tried is closed in finally but keeps its reference. The result is false when
		// neither send succeeds.
		cancelled = true;

		// Cancel clientRouting
		if (clientRoutingSocket != null)
		{
			try
			{
				// control byte cancel
				clientRoutingSocket.sendByte((byte) 5);
				Session.logDebug(logTag, "Cancel clientRouting Sent");
				return true;
			}
			catch (Exception e)
			{
				Session.logError(logTag, "Cancel clientRouting Exception", e);
			}
			finally
			{
				if (clientRoutingSocket != null)
					clientRoutingSocket.close();
			}
		}
		else
		{
			Session.logDebug(logTag, "clientRoutingSocket was Null");
		}

		// Cancel clientCalling
		if (clientCallingSocket != null)
		{
			try
			{
				// control byte cancel
				clientCallingSocket.sendByte((byte) 5);
				Session.logDebug(logTag, "Cancel clientCalling Sent");
				return true;
			}
			catch (Exception e)
			{
				Session.logError(logTag, "Cancel clientCalling Exception", e);
			}
			finally
			{
				if (clientCallingSocket != null)
					clientCallingSocket.close();
			}
		}
		else
		{
			Session.logDebug(logTag, "clientCallingSocket was Null");
		}

		return false;
	}

	/**
	 * Needs routingState filled by handleServerRouting first. Any exception is logged, and the
	 * status read so far is returned: Error if the failure came before the reply byte.
	 */
	public ResponseStatus startRinging()
	{
		ResponseStatus responseByte = ResponseStatus.Error;

		try
		{
			Session.logDebug(logTag, "(7) Start Ringing");

			// /////////////
			// Open Ringing Socket & Send TerminalID
			// /////////////
			ringingSocket = new TcpConnection(routingState.getUdpIp(),routingState.getTcpPort());
			Session.logDebug(logTag, "(8) Ringing socket connected");

			TerminalRecord rdr = new TerminalRecord(routingState.sessionId, routingState.numberDialled,
					SettingsStore.getString(Setting.TerminalID));
			Session.logDebug(logTag, "(9) Send ringing data");
			ringingSocket.sendBytes(rdr.getPacket());

			// /////////////
			// Get Reply
			// /////////////
			responseByte = toRoutingStatus(ringingSocket.readDefaultByte());
			Session.logDebug(logTag, "(10) Reply: " + responseByte);
			if (responseByte == ResponseStatus.OK)
			{
				byte[] dataBufferB = new byte[1024];
				// On OK the ringing reply is expected in the first 12 bytes of the buffer.
				ringingSocket.receiveFully(dataBufferB, 12, TcpConnection.readTimeout);

				// maybe the volley will be in the backlog so read any remaining
				// bytes until
				// there are none left. The client volley will be the last of
				// any bytes in the buffer
				if (ringingSocket.available() > 0)
				{
					Session.logDebug(logTag, "(11) Read ringing data...");
					ringingSocket.receivePartial(dataBufferB, 12, 1, TcpConnection.readTimeout);
				}

				// received the volley - tell the far end we know....
				// Send progress to calling (ringing)
				Session.logDebug(logTag, "(12) Send progress...");
				// Byte 26 tells the far end the reply arrived. RingingReply is parsed only after
				// this send.
				ringingSocket.sendByte((byte) 26);

				// Populate routingState

				RingingReply replyData = new RingingReply(dataBufferB);
				routingState.setUdpPort(replyData.udpPort);
				routingState.cidType = replyData.cidType;
				routingState.cid = replyData.cid;
				routingState.quality = replyData.quality;
				routingState.vCallIndex = replyData.vCallIndex;
				routingState.setDisplayNumber(String.valueOf(replyData.cid));
				// Mirrors the call index into the static CallDetails.callStatus, as
				// applyRoutingUpdate does.
				CallDetails.callStatus = routingState.vCallIndex;
				Session.logDebug(logTag, routingState.toString());
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Ringing", e);
		}
		return responseByte;
	}

	public void setBasePort(int basePort)
	{
		// Zero or negative values fall back to 3000. Example: 3000 gives routing 3000, calling
		// 3001, text 3002, message 3003, reserve 3004, ringing 3099 and talking 3100.
		if (basePort > 0)
			this.basePort = basePort;
		else
			this.basePort = 3000;
			
		// persist the base port in use
		SettingsStore.setInt(Setting.BasePort, this.basePort);

		this.routingPort = this.basePort;
		this.callingPort = this.basePort + 1;
		this.textPort = this.basePort + 2;
		this.messagePort = this.basePort + 3;
		this.reservePort = this.basePort + 4;
		this.ringingPort = this.basePort + 99;
		this.talkingPort = this.basePort + 100;
	}

	/**
	 * Returns true when there is no ringing socket, or when the byte read is 5, in which case the
	 * socket is closed. Any other byte, or an exception, gives false.
	 */
	public boolean receiveCancel()
	{
		boolean result = true;
		try
		{
			if (ringingSocket != null)
			{
				// The timeout passed here is 0.
				int b = ringingSocket.readByteWithTimeout(0);
				if (b == 5)
				{
					ringingSocket.close();
				}
				else
					result = false;
			}
		}
		catch (Exception e)
		{
			result = false;
			Session.logError(logTag, "ReceiveCancel", e);
		}
		return result;

	}

	/** Answers the ringing call (RingingActivity's accept); nothing is thrown in practice. */
	public int sendAccept() throws IOException
	{
		return sendTalking();
	}

	/**
	 * Blocks until the caller cancels, then true (also true with no ringing socket); false once
	 * the socket is closed by an answer or refusal.
	 */
	public boolean isOpen()
	{
		return receiveCancel();
	}

	/** Hangs up the call set-up: sends cancel on the routing or calling socket. */
	public boolean disconnect()
	{
		return cancelRouting();
	}

	public int sendTalking()
	{
		// Sends byte 3 and returns 200. It returns 6 with no ringing socket or when the send
		// throws. The socket is closed and set to null in finally, so a second call returns 6.
		int i = 6;
		try
		{
			if (ringingSocket != null)
			{
				ringingSocket.sendByte((byte) 3);
			}
			else
				return 6;
			i = 200;
		}
		catch (Exception e)
		{
			Session.logError(logTag, "SendTalking", e);
		}
		finally
		{
			if (ringingSocket != null)
			{
				ringingSocket.close();
				ringingSocket = null;
			}
		}

		return i;
	}

	public int sendBusy() throws IOException
	{
		// Same shape as sendTalking but sends byte 4. The socket is closed and set to null either
		// way.
		int i = 6;
		try
		{
			if (ringingSocket != null)
			{
				ringingSocket.sendByte((byte) 4);
			}
			else
				return 6;
			i = 200;
		}
		catch (Exception e)
		{
			Session.logError(logTag, "SendBusy", e);
		}
		finally
		{
			if (ringingSocket != null)
			{
				ringingSocket.close();
				ringingSocket = null;
			}
		}

		return i;
	}

}
