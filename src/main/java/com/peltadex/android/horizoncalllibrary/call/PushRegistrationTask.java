/*
 * Keeps this device registered with its call server over one long-lived TCP connection and handles
 * everything the server pushes on it. runRegistrationLoop registers through tryRegister and then
 * polls the shared static connection. There processIncoming(TcpConnection) reads a header, picks a
 * handler by its instruction byte and replies with status bytes; failed registrations wait out a
 * doubling or randomized pause. Data messages go through processIncoming(PushData), which saves
 * them through Session or starts a fetch over a second connection whose Future is parked in
 * pendingFutures for run() to finish. Work on the loops reaches the UI only as publishProgress
 * string codes, which handleProgress turns into refreshes, spinners and notifications.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.PowerManager;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.RefreshMode;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.messages.ClientJoinConference;
import com.peltadex.android.horizoncalllibrary.messages.GenericDataParser;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.messages.PushAck;
import com.peltadex.android.horizoncalllibrary.messages.PushData;
import com.peltadex.android.horizoncalllibrary.encryption.EncryptionKeyRequester;
import com.peltadex.android.horizoncalllibrary.features.AttachmentDecoder;
import com.peltadex.android.horizoncalllibrary.features.ChatMessage;
import com.peltadex.android.horizoncalllibrary.features.EmailMessage;
import com.peltadex.android.horizoncalllibrary.features.EncryptionKeySegment;
import com.peltadex.android.horizoncalllibrary.features.MessageDecoder;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.ScreenshotMessage;
import com.peltadex.android.horizoncalllibrary.features.TypingMessage;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceRingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.GoogleInAppPurchasesActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessageConversationsFragment;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.RingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;
import com.peltadex.android.horizoncalllibrary.notification.NotificationHelper;
import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;
import com.peltadex.android.horizoncalllibrary.protocol.MiniHeader;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.CallLogEntry;
import com.peltadex.android.horizoncalllibrary.support.CallType;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs as a task whose background body is runRegistrationLoop, and also as a Runnable whose run()
 * drains pending message fetches on a thread of its own. Both loops stop once stop() clears
 * running.
 */
public class PushRegistrationTask extends BaseAsyncTask implements Runnable {

	/**
	 * Socket to the call server, shared by every instance and handler. takeConnection replaces it,
	 * and each registration attempt closes it at the start.
	 */
	protected static TcpConnection connection = null;
	private static final String logTag = PushRegistrationTask.class.getName();
	
	/**
	 * Created and held only while push notifications are off, from acquireLocks until
	 * runRegistrationLoop exits.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static WifiManager.WifiLock wifiLock;
	protected static final Object syncLock = new Object();
	/**
	 * Guards writes to processingPaused in setProcessingPaused.
	 */
	protected static final Object flagLock = new Object();
	/**
	 * These flags are written from other threads through stop, setLoggedIn and setAutoRegister and
	 * are read by both loops; volatile makes each pass see the latest value.
	 */
	protected volatile boolean running = false;
	protected volatile boolean loggedIn = false;
	protected volatile boolean autoRegister = false;
	protected volatile boolean registrationFailed = false;
	protected volatile boolean processingPaused = false;
	/**
	 * Set by requestReset and cleared on the next pass of the inner receive loop.
	 */
	protected static boolean resetRequested = false;
	protected long startTimeNanos = 0;

	/**
	 * Header ids of PushAck messages already answered, in a list given a size of 100. An id found
	 * here lets a repeat ack be answered OK.
	 */
	private final RecentItemsList recentMessageIds = new RecentItemsList(this, 100);
    /**
     * Fetches that were not finished when handlePushDataMessage checked them; run() takes each one
     * and publishes its notification once it completes.
     */
    private final BlockingQueue<Future<? extends ChatThread>> pendingFutures;
    private final MessageDecoder messageDecoder;
    
    /**
     * One executor per header id for the second-connection fetch started by instruction 10. A
     * repeat of the same header can then wait on, or detect, the fetch already under way.
     */
    private static final Map<Long, ExecutorService> executorsByHeaderId = new ConcurrentHashMap<Long, ExecutorService>();
    
	/**
	 * Server address and port, read again from settings at the start of each registration attempt.
	 * An empty nodeId makes the status code -6.
	 */
	public static String nodeId = "";
	public static int port = 3010;

	/**
	 * Retry pause in milliseconds and its multiplier. 500 and 1 are the reset values after a
	 * successful registration or connection handover; while the pause is 500 the outer loop sleeps
	 * backOffPause times backOffMultiplier.
	 */
	public static int backOffPause = 500;
	public static int backOffMultiplier = 1;
	
    /**
     * Event sent with the next status update only; tryRegister resets it to None right after
     * sending.
     */
    private static ClientEvent registrationType = ClientEvent.None;

	/**
	 * Starts in the running state and counts network availability as logged in. It registers
	 * automatically unless Do Not Disturb is set.
	 */
	public PushRegistrationTask() {
		super();
		running = true;
		loggedIn = Session.isNetworkAvailable();
		autoRegister = !SettingsStore.getBooleanByKey(Setting.DoNotDisturb);
		registrationFailed = false;
		startTimeNanos = System.nanoTime();
		pendingFutures = new LinkedBlockingQueue<Future<? extends ChatThread>>();
		messageDecoder = new MessageDecoder();
	}

    public static void setRegistrationType(ClientEvent type) {
        registrationType = type;
    }
    
	public static void requestReset()
	{
		resetRequested = true;
	}

	/**
	 * Picks the display name for a notification: when the body begins with "<B>Subject", the
	 * message's own number replaces num.
	 */
	private String subjectOrDefault(String num, ChatThread msg) {
		if(msg.getBody().startsWith("<B>Subject"))
		{
			//A subject line in the number means the title holds the text to show
			return msg.getNumber();
		}
		return num;
	}
	
	/**
	 * Sends newConnection a KeepOpen byte and adopts it only if the one-byte reply routes to OK.
	 * It then closes the previous connection and resets the backoff to 500 ms times 1. A null
	 * argument or any other reply returns false and keeps the current connection; I/O errors
	 * propagate to the caller.
	 */
	public static boolean takeConnection(TcpConnection newConnection) throws IOException {
	    boolean success = false;
	    if(newConnection != null) {
    		newConnection.sendByte(ResponseStatus.KeepOpen.getCode());
    		byte result = newConnection.readDefaultByte();
    		if(CallRouter.toRoutingStatus(result) == ResponseStatus.OK) {
    			//We use the new connection....
    			if(connection!=null)
    				connection.close();
    
    			connection = newConnection;
    			backOffPause = 500;
    			backOffMultiplier = 1;
    			success = true;
    		}
	    }
	    return success;
	}
	


	/**
	 * Returns a uniformly random int in min..max inclusive. With 5000 and 600000 the bound passed
	 * to nextInt is 595001, giving 5000 through 600000.
	 */
	public int randomBetween(int min, int max) {
	    Random rng = new Random();
	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    return rng.nextInt((max - min) + 1) + min;
	}
	
	/**
	 * Takes a partial wake lock and a high-performance Wi-Fi lock only when push notifications are
	 * not in use, keeping the CPU and radio awake for the polling socket. Both locks are not
	 * reference-counted, so the single release at the end of runRegistrationLoop frees them
	 * however many times acquire ran.
	 */
	private void acquireLocks() {

		if (!SettingsStore.getBooleanByKey(Setting.UsingPushNotifications)) {
			PowerManager mgr = (PowerManager) Session.getContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RegistrationThreadWakeLock");
			wakeLock.setReferenceCounted(false);
			if (!wakeLock.isHeld())
				wakeLock.acquire();

			WifiManager wman = (WifiManager) Session.getContext().getSystemService(Context.WIFI_SERVICE);
			wifiLock = wman.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "RegistrationThreadWifiLock");
			wifiLock.setReferenceCounted(false);
			if (!wifiLock.isHeld())
				wifiLock.acquire();
		}

	}
	
	/**
	 * Runs this object's run() on a new single-thread executor, so pending fetch futures are
	 * drained alongside the registration loop.
	 */
	private void startRunLoop(){
		//The Thread will pick up work "Futures" from the blockingQueue. 
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(this);		
	}
	
	/**
	 * Handles one data push whose header is already parsed and returns what the caller should
	 * notify about: a saved message, a sentinel such as HANDLED, a DirectMessage wrapping a fetch
	 * Future, or null for nothing. Instruction 8 with a payload is read from the main connection
	 * and saved; instruction 10 starts a fetch over a new connection to the sender's node. Each
	 * path writes one or two status bytes to the server, and finally logs the charge even when an
	 * IOException escapes.
	 */
	protected ChatThread processIncoming(PushData msg) throws IOException {
		try {
			ChatThread result =null;
			long timestamp = -1;
			boolean isDecoded = false;
			int bytesReceived = 0;
			int segmentSize = msg.getFileSize();
			ChatMessage chatMessage = null;
			long greatestHeaderId = Session.getGreatestHeaderId();
			boolean shouldQuit = false;
							
			// Messages this device sent itself are recognised by message id and refused rather
			// than saved a second time.
			boolean receivedOwnMessage = Session.isOutgoingMessage(msg.getMessageId());
			
			// Instruction 8 with a positive size has its body inline on the main connection,
			// segmentSize bytes long.
			if ((segmentSize > 0) && (msg.getInstruction() == 8)) {
				// Only header ids above the greatest one stored are accepted, so a pushed-again
				// message is answered No. The greatest id is raised before the payload is read.
				if (msg.getHeaderId() > greatestHeaderId && !receivedOwnMessage) {

					Session.updateGreatestHeaderId(msg.getHeaderId());
					
					connection.sendByte(ResponseStatus.OK.getCode());
	
					byte[] messageData = new byte[segmentSize];
					byte type = MessageType.Unknown.getCode();
	
					// receiveFully may return fewer bytes than asked, so the loop keeps reading at
					// the advancing offset. For example, a 300-byte payload arriving as 200 and
					// then 100 bytes fills offsets 0-199 and then 200-299.
					while (bytesReceived < segmentSize ) {
						bytesReceived += connection.receiveFully(messageData, bytesReceived, segmentSize - bytesReceived, TcpConnection.readTimeout);
					}
	
					ByteCipher byteCipher = new ByteCipher();
					// The payload is decrypted before any field is read. The record id decoded
					// from it names the other party and keys the envelope, call log and chat
					// lookups below.
					messageData = byteCipher.decrypt(messageData);
					String timeStamp = DateFormatter.format(msg.getCalendar());
					long recipientUserExt = messageDecoder.decodeRecordId(msg, messageData);
					String strRecipientUserExt = Long.toString(recipientUserExt);
				
					MessageEnvelope chatEnvelope = new MessageEnvelope(strRecipientUserExt, messageData, false);
					
					// A key segment triggers a request for the sender's encryption key. It is then
					// still handled as a message, with shouldQuit false.
					if(chatEnvelope.hasSegment(MessageType.EncryptionKey.getCode())) {
						DecodedMessage content = chatEnvelope.getSegment(MessageType.EncryptionKey.getCode());
						EncryptionKeySegment key = new EncryptionKeySegment(content.getData());
						String keyId = String.valueOf(key.getKeyId());
						Session.cacheDisplayName(strRecipientUserExt, keyId);
						String userExt = String.valueOf(SettingsStore.getLong(Setting.UserExt));
						EncryptionKeyRequester requester = new EncryptionKeyRequester(userExt, strRecipientUserExt, keyId);
						requester.requestKey(false);
						shouldQuit = false;
					}
					else if(chatEnvelope.hasSegment(MessageType.Encrypted.getCode()))
					{
						{
							// When this user ext has no call-log entries yet, progress code 10013
							// makes handleProgress run an EncryptionKeyTask for it.
							ArrayList<?> result2 =  Session.getCallLog(strRecipientUserExt);
							if((result2 == null) || (result2.size() == 0))
							{
								publishProgress(new String[]{"10013", strRecipientUserExt});
							}
						}
						
						DecodedMessage content = chatEnvelope.getSegment(MessageType.Encrypted.getCode());
						AttachmentDecoder decoder = new AttachmentDecoder(strRecipientUserExt,content.getData());
						// AttachmentDecoder opens the encrypted segment. On failure a group record
						// is created for the ext and a key fetch is requested; otherwise the
						// envelope is rebuilt from the decoded bytes. Either way shouldQuit
						// becomes true, which skips the private-conversation reset and is passed
						// on to every save call.
						byte[] decoded = decoder.decode();
						if(decoded == null)
						{
							Session.createGroup(strRecipientUserExt);
							
							//Error downloading group file
							publishProgress(new String[]{"10013", strRecipientUserExt});
							shouldQuit = true;
						}
						else {
							chatEnvelope = new MessageEnvelope(strRecipientUserExt, decoded, true);
							shouldQuit = true;
						}
					}
					else {
						shouldQuit = false;
					}
				
					// Validity decides the ack byte. In the direct-message case it also decides
					// whether the number saved is the alternate id resolved here or the raw record
					// id.
					isDecoded = messageDecoder.isValidMessage(messageData, recipientUserExt, msg.getRecipientUserExt(), chatEnvelope);
					if(isDecoded)
						timestamp = messageDecoder.resolveAlternateId(messageData, recipientUserExt, msg.getRecipientUserExt(), chatEnvelope);
	
					byte reply = messageDecoder.buildAckCode(messageData, recipientUserExt, msg.getRecipientUserExt(), chatEnvelope, isDecoded);
					
					// The ack goes out before anything is saved, so what happens below does not
					// change what the server was told.
					connection.sendByte(reply);
					
					if (chatEnvelope == null)
						return result;
	
					chatMessage = chatEnvelope.createMessage(strRecipientUserExt);
	
					if (chatMessage == null)
						return result;
	
					// A conversation marked private is wiped and unmarked when a new message
					// arrives, using the ext with a 00 prefix. The messages screen is then
					// refreshed to show the emptied thread.
					if (Session.isConversationPrivate(strRecipientUserExt) && !shouldQuit && (type != MessageType.TypingOrSeen.getCode())){
						
						//Make Sure you clear the messages and unset it being private
						String userExt = "00" + strRecipientUserExt;
						Session.deleteGroupMessages(userExt);
						Session.clearCachedValues(userExt);
						Session.setConversationPrivate(userExt, false);
						MessagesActivity.refreshMessages();
					}
	
	
					// Defaults taken from the decoded message. Branches below may override
					// messageType and decodedString, and messageId stays -1 unless a save returns
					// an id.
					String decodedString = chatMessage.toString();
					byte messageType = chatMessage.getType();
					String messageNumber = chatMessage.getFrom();
					String from = chatMessage.getLabel();
					int expiry = chatMessage.getExpiry();
					long chatId = 0;
					long messageId=-1;
					
					// Removable envelopes flag the sender's ext so that its metadata is sent
					// again.
					if(messageDecoder.isRemovable(chatEnvelope))
					{
						Session.markMetaDataNeedsToBeSentForUserExt(recipientUserExt);
					}
					
					// The branches form one chain tested in order: email, client event, typing or
					// seen, screenshot, group join, voicemail, group membership, group message,
					// then messages to a group id; anything else is saved as a direct message. The
					// client event, typing, join, voicemail and membership branches return early
					// and skip the shared chat update at the end.
					if (messageDecoder.isEmail(chatEnvelope) )
					{
						messageType = MessageType.EmailFrom.getCode();
						EmailMessage eMsg = (EmailMessage) chatMessage;
						
						
						// Email is stored under its address, with the subject line as title and
						// the sent flag fixed to false.
						DirectMessage directMsg = new DirectMessage(	eMsg.getAddress(), 		//Number
																		0, 								//Group Contact Rowid
																		decodedString, 					//Text
																		messageType, 					//Type
																		timeStamp, 						//date
																		0, 								//rowid
																		true, 							//received
																		messageNumber, 					//from (number)
																		eMsg.getSubjectLine(), 			//Title/Subject
																		msg.getMessageId(), 			//messageId
																		msg.getHeaderId(), 				//headerId
																		false,							//sent
																		null, 							//future
																		expiry);						//expiry
						
						messageId = Session.saveMessageWithFlag(directMsg,shouldQuit);
						
						
						// The chat row is found by the email's number, so its label and date are
						// updated here as well as in the update at the end by recipient ext.
						chatId = Session.getChatIdByNumber(eMsg.getNumber()); 
	
						if(from != null)
							Session.updateChatFromLabel(chatId, from);
						Session.updateChatLatestDate(chatId, timeStamp);
	
						result = directMsg;
					} else
					if(messageDecoder.isClientEvent(chatEnvelope)) {
					    messageDecoder.handleClientEvent(chatMessage, msg);
	                    return DirectMessage.HANDLED;
					}
					else
						if(messageDecoder.isTypingOrSeen(chatEnvelope)) {
							// Typing and seen events are not saved. They only drive the typing and
							// seen handlers of MessagesActivity, refresh the chat date and record
							// the message id.
							TypingMessage tm = (TypingMessage) chatMessage;
							
							Session.logDebug(logTag, "TypingOrSeen: Received. TypingAndSeen: " + tm.getStatus().isTyping());
							
							boolean bypassDelay = false;
							Date typingDate = new Date();
							Date delayTypingDate = new Date();
							
							MessagesActivity.formatDateTime(timeStamp, timeStamp, typingDate);
							if (msg.getHeaderId() != 0) {
								MessagesActivity.formatTimestamp(msg.getHeaderId(), delayTypingDate);
							}
							
							// A typing indicator is shown only for events less than 5000 ms old.
							// With the header time 3000 ms before the message time the gap is
							// 3000, bypassDelay stays false and processMessage is true; at 6000 ms
							// the event is dropped. A negative gap also keeps processMessage true.
							long msSinceLastControlCommand = typingDate.getTime() - delayTypingDate.getTime();
							if ((msSinceLastControlCommand >= 5000L)
									&& (typingDate.getTime() >= delayTypingDate.getTime())) {
								bypassDelay = true;
							}
							
							boolean processMessage = !bypassDelay;
							boolean isComposing = tm.getStatus().isTyping();
							
							// The target is the group id for group messages and the sender's
							// number otherwise, so the initial messageNumber value is always
							// replaced.
							String group = messageNumber;
							if(messageDecoder.isGroupMessage(chatEnvelope))
								group = messageDecoder.getGroupId(chatEnvelope);
							else
								group = chatMessage.getNumber();

					        // Parsing to long and back strips leading zeros, so "00123" becomes
					        // "123" and can match a group or number written without them. If
					        // parsing fails, number stays empty.
					        String myNumber = StringUtils.isEmpty(MessagesActivity.getUserext()) ? "" : Session.normalizePhoneNumber(MessagesActivity.getUserext());
	                        
	                        String number = "";
	                        
	                        try {
	                            number = String.valueOf(Long.parseLong(myNumber));
	                        }catch(Exception e) {
	                        }
	                        
							// Typing is signalled only when the event concerns this number and is
							// fresh. Seen is signalled for any non-typing event for it, whatever
							// its age.
							if((number.equals(group)) && isComposing && processMessage)
								MessagesActivity.typingHandler.sendMessage(Message.obtain());
							
							Session.updateChatLatestDate(Session.getChatIdByNumber(group), (DateFormatter.format(msg.getCalendar())));
							
							if((number.equals(group)) && !isComposing)
								MessagesActivity.seenHandler.sendMessage(Message.obtain());
							
							
							Session.addRecentMessageId(msg.getMessageId());
							return null;
	
					}else
					
					if (messageDecoder.isScreenshot(chatEnvelope) )
					{
						// A screenshot notice replaces the text with the contact's name plus a
						// fixed notice. It is saved under the group or sender number, with
						// isDecoded as the sent flag.
						messageType = MessageType.Screenshot.getCode();
						ScreenshotMessage sMsg = (ScreenshotMessage) chatMessage;
						sMsg.getInfo().isSet();
						
						String group = messageNumber;
						if(messageDecoder.isGroupMessage(chatEnvelope))
							group = messageDecoder.getGroupId(chatEnvelope);
						else
							group = chatMessage.getNumber();

				        String myNumber = StringUtils.isEmpty(MessagesActivity.getUserext()) ? "" : Session.normalizePhoneNumber(MessagesActivity.getUserext());
                        
                        try {
                            String.valueOf(Long.parseLong(myNumber));
                        }catch(Exception e) {
                        }
						
						String name = Session.getContactName(chatMessage.getNumber(),true);

						decodedString = name + " " + StringResources.screenshotNotice;
							
							DirectMessage directMsg = new DirectMessage( 	group,							
																			0, 								
																			decodedString, 					
																			messageType, 					
																			timeStamp,	
																			0, 								
																			true, 							
																			messageNumber, 					
																			sMsg.getFrom(), 			
																			msg.getMessageId(), 			
																			msg.getHeaderId(),	
																			isDecoded,						
																			null, 							
																			expiry);						
							
							messageId = Session.saveMessageWithFlag(directMsg,shouldQuit);
							
							
							chatId = Session.getChatIdByNumber(sMsg.getNumber()); 
	
							if(from != null)
								Session.updateChatFromLabel(chatId, from);
							Session.updateChatLatestDate(chatId, timeStamp);
							
							// Both the sender's chat and the target chat get the latest date; the
							// shared update at the end then repeats this for the recipient ext.
							long recipientChatId = Session.getChatIdByNumber(group);
							
		                    Session.updateChatLatestDate(recipientChatId, (DateFormatter.format(msg.getCalendar())));
	
							result = directMsg;
						
					} else
						if (messageDecoder.isGroupJoin(chatEnvelope)) {
						    // Group joins, voicemail and membership changes are handled entirely
						    // by MessageDecoder. What it returns goes straight back to the caller,
						    // without the shared chat update.
						    return messageDecoder.handleGroupJoin(chatMessage,msg);
						} else
							if (messageDecoder.isVoicemail(chatEnvelope)) {
								return messageDecoder.handleVoicemail(chatMessage, strRecipientUserExt, msg);
					
						} else
							if (messageDecoder.isGroupMembership(chatEnvelope)) {
							    messageDecoder.handleGroupMembership(chatMessage, msg);
							    return null;
							} else
								if(messageDecoder.isGroupMessage(chatEnvelope))
								{									
									// For the details of an existing group, the affected member is
									// found by comparing the stored permissions with the incoming
									// ones. The message is then rebuilt with that member as
									// recipient, so its text describes the change.
									if (!messageDecoder.isNewGroup(chatEnvelope)
											&& messageType == MessageType.GroupDetails.getCode()) {

										chatEnvelope.setRecipient(GroupOperation.findAffectedMember(
												GroupOperation.parsePermissions(Session.getPermissionsByPrettyName(messageDecoder.getGroupName(chatEnvelope))),
												GroupOperation.parsePermissions(messageDecoder.getPermissionsText(chatEnvelope))));

										
										chatMessage = chatEnvelope.createMessage(strRecipientUserExt); 
										decodedString = chatMessage.toString();
									}
									
									// Group messages are saved with their group details, keeping
									// the permissions text only for GroupDetails messages. A new
									// group is then applied through MessageDecoder, and messageId
									// stays -1.
									PhoneNumbers multiple = new PhoneNumbers(messageDecoder.getGroupId(chatEnvelope), 
																			0, 
																			decodedString, 
																			messageType, 
																			timeStamp, 
																			timeStamp, 
																			0, 
																			true, 
																			messageNumber,
																			String.valueOf(recipientUserExt),
																			msg.getMessageId(), 
																			msg.getHeaderId(),
																			isDecoded, 
																			null,
																			expiry);
									
										Session.saveGroupDetails(multiple, messageDecoder.getGroupName(chatEnvelope), messageType == MessageType.GroupDetails.getCode() ? messageDecoder.getPermissionsText(chatEnvelope) : "",shouldQuit);
								
									if (messageDecoder.isNewGroup(chatEnvelope)) {
										messageDecoder.applyNewGroup(chatEnvelope);
					
									}
	
								 messageId = -1;
								 result = multiple;
								} else
								
									if(PhoneNumbers.isGroupId(strRecipientUserExt)) {
										// Recipient exts in group-id form are saved as group
										// messages, with the read flag taken from the envelope.
										PhoneNumbers groupMessage = new PhoneNumbers( 	strRecipientUserExt, 			
																	recipientUserExt, 				
																	decodedString, 					
																	messageType, 					
																	timeStamp,	
																	0, 								
																	true, 							
																	messageNumber, 					
																	msg.getMessageId(), 			
																	msg.getHeaderId(),	
																	isDecoded, 							
																	null,
																	expiry);
										
										messageId = Session.saveMessageWithFlag(groupMessage,messageDecoder.isRead(chatEnvelope),shouldQuit);
										result = groupMessage;
									}
									else
									{
								 // The direct message is saved under the alternate id when the
								 // message validated, and under the raw record id otherwise.
								 DirectMessage directMsg = new DirectMessage(	isDecoded ? String.valueOf(timestamp) : strRecipientUserExt, 		//Number
																		0, 								//Group Contact Rowid
																		decodedString, 					//Text
																		messageType, 					//Type
																		timeStamp,	 					//date
																		0, 								//rowid
																		true, 							//received
																		messageNumber, 					//from (number)
																		"", 			//Title/Subject
																		msg.getMessageId(), 			//messageId
																		msg.getHeaderId(),				//headerId
																		isDecoded, 						//Depending on Segment (Processed)
																		null,
																		expiry);
								 messageId = Session.saveMessageWithFlag(directMsg,shouldQuit);
								 result = directMsg;
									}
	
					// Records the saved id against the message, or -1 when nothing returned one.
					// It then updates the label and latest date of the group's chat or of the
					// recipient's chat.
					messageDecoder.markSaved(chatMessage, messageId);


					if(messageDecoder.isGroupMessage(chatEnvelope))
					{
						chatId = Session.getChatIdByNumber(messageDecoder.getGroupId(chatEnvelope));
					}
					else
					{
						chatId = Session.getChatIdByNumber(strRecipientUserExt); 
					}
						

					if(from != null)
						Session.updateChatFromLabel(chatId, from);
					Session.updateChatLatestDate(chatId, timeStamp);
					
					return result;
				}
				else
				{
					// Old header ids and this device's own messages are refused with No and
					// produce no notification.
					connection.sendByte(ResponseStatus.No.getCode());
					return null;
				}
			} 
	
			// GetData Instruction
			if (msg.getInstruction() == 10) {
				
				long newLocalHeaderId = msg.getHeaderId();
		
				Session.logDebug(logTag, "PushDataHeader for headerId: " + newLocalHeaderId);
				
			
				// An executor left for the same header means a fetch was started before. Waiting
				// up to one second tells whether it has ended, and an ended one is dropped from
				// the map. An interrupt counts as ended, and the interrupt flag is restored.
				ExecutorService existingExecutor = executorsByHeaderId.get(newLocalHeaderId);
	
				boolean executorIsComplete = false;
	
				if (existingExecutor != null) {
					try {
						//Tell us if the executor terminated in the given timeout
						executorIsComplete = existingExecutor.awaitTermination(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						executorIsComplete = true;
						Thread.currentThread().interrupt();
					}
					
					if(executorIsComplete)
						executorsByHeaderId.remove(newLocalHeaderId);
					
					// Both values are read again so that the decision below uses their state after
					// the wait.
					greatestHeaderId = Session.getGreatestHeaderId();
					receivedOwnMessage = Session.isOutgoingMessage(msg.getMessageId());
				}
				
				byte reply = ResponseStatus.OK.getCode();

				// RetryLater is sent while an earlier fetch still runs, for a newer header not
				// sent by this device, or when no earlier fetch exists and the message is not this
				// device's own. Only the running-fetch case returns at once; every other case
				// sends No. reply stays OK after RetryLater, so the fetch below is skipped only
				// after a No.
				if ((existingExecutor != null && !executorIsComplete)
						|| (newLocalHeaderId > greatestHeaderId && !receivedOwnMessage)
						|| (existingExecutor == null && !receivedOwnMessage)) {
					connection.sendByte(ResponseStatus.RetryLater.getCode());
					if (existingExecutor != null && !executorIsComplete)
						return null;
				} else {
					Session.logDebug(logTag, "REPLYING NO TO MESSAGE: existingExecutor != null ? " + (existingExecutor != null) + ", wasFinished: " + executorIsComplete + ", headerId (" + newLocalHeaderId + ")> greatestHeaderId (" + greatestHeaderId + "): " + (newLocalHeaderId > greatestHeaderId) + ", !messageIdExists" + !receivedOwnMessage);
					reply = ResponseStatus.No.getCode();
					connection.sendByte(ResponseStatus.No.getCode());
				}

                // The fetch opens a separate connection to the sender's node at the base port. The
                // executor is shut down right after submitting, so awaitTermination reports when
                // this one task ends, and it is kept under the header id for the check above.
                String remoteAddress = HostResolver.nodeAddress(msg.getSenderNodeId());
                int remotePort = SettingsStore.getInt(Setting.BasePort);
                
			    TcpConnection localConnection = new TcpConnection(remoteAddress, remotePort);
			   
				// Create a new executor
			    ExecutorService executor = Executors.newSingleThreadExecutor();
			   
			   if(localConnection.isConnected() && reply != ResponseStatus.No.getCode()) {
			      Future<ChatThread>  newFuture = executor.submit(new GetMessageCallable(localConnection,msg,reply));
			      executorsByHeaderId.put(newLocalHeaderId, executor);
			      executor.shutdown();
			      // The caller gets a DirectMessage holding the Future. handlePushDataMessage
			      // publishes it now if it is done and otherwise queues it for run().
			      return new DirectMessage(newFuture);
			   }
			   // With no connection, or after a No, the new socket is closed and nothing is
			   // returned.
			   executor.shutdown();
			   localConnection.close();
			   return null;
			}
			
			// Only instruction 8 with a size of zero reaches the No reply below. Other
			// instructions and a negative size return without writing anything.
			if((segmentSize != 0) || (msg.getInstruction() != 8))
			{
				return null;
			}
			
			connection.sendByte(ResponseStatus.No.getCode());
			return null;

		} catch (IOException e) {
			Session.logError(logTag, "Exception Auto-Downloading Voicemail", e);

			throw e;
		}
		finally {
	        // Runs on every exit path, including the rethrown exception.
	        CallRouter.logCharge("PushDataMessage", connection);
		}
	}
	
	/**
	 * Background body of the task: it starts the fetch drainer, takes the locks, then repeats
	 * registration and receiving until stop() clears running. Each registered session lasts at
	 * most 10 minutes before the socket is closed and registration runs again. Failures and
	 * session ends both go through the backoff sleep. Returns -1 after releasing the locks and
	 * publishing 10009, which shows the spinner.
	 */
	protected Integer runRegistrationLoop(Void... params) {
        Thread.currentThread().setName("RegistrationThread");

        startRunLoop();
        
        acquireLocks();

		long successfulRegistrationTime = System.currentTimeMillis();
        
		backOffPause = 500;
		backOffMultiplier = 1;
		
		while (running) {
			try {
				// When logged out or with auto-registration off, nothing is attempted and the pass
				// goes straight to the status update and the backoff sleep.
				if (loggedIn && autoRegister) {
					boolean shouldReconnect = false;

					//Lets Reset From The begining..
					if (connection != null) {
						connection.close();
						connection = null;
					}
					// The session deadline is 600000 ms, 10 minutes after this attempt starts.
					long waitUntil = 600000 + System.currentTimeMillis();

					port = SettingsStore.getInt(Setting.BasePort);
					nodeId = HostResolver.nodeAddress(SettingsStore.getLong(Setting.NodeID));
					
					registrationFailed = false;
					
					// A full refresh is requested until one has completed; tryRegister then stores
					// RegisterRefreshCompleted.
					boolean registrationNeedsUpdating = !SettingsStore.getBooleanByKey(Setting.RegisterRefreshCompleted);
					
					if(tryRegister(registrationNeedsUpdating,false))
					{
						// Success resets the backoff to 500 ms times 1 and publishes 10010, which
						// hides the spinner in handleProgress.
						successfulRegistrationTime = System.currentTimeMillis();
						backOffPause = 500;
                        backOffMultiplier = 1;
						
						Session.logDebug(logTag, "backOffPause: reset the back off pause now that we have successfully registered: "+ backOffPause);
						registrationFailed = false;
						publishProgress(new String[]{"10010"});
						
						// The receive loop checks about every 100 ms for bytes and handles one
						// message per pass. It ends on a failed message, a broken socket, a lost
						// connection, a flag change or the 10-minute deadline.
						while (running && loggedIn && autoRegister && connection != null) {

				            int recordsToRead = connection.checkAvailable();
				            
							if (recordsToRead > 0) {
								// A false result comes from a cancel byte, a read timeout or
								// error, a failed call read, or a call reply of 6. Each of these
								// ends the session and leads to a new registration.
								if (!processIncoming(connection)) {
									Session.logDebug(logTag, "ProcessData() failed. Breaking inner loop...");
									break;
								}
							}
							else if(recordsToRead == 0) {
								SettingsFragment.requestScreenUpdate();
							}
							else if(recordsToRead < 0) { //This can happen in case of the socket connection has died.
								Session.logDebug(logTag, "IsAvailable() detected broken socket. Reconnecting...");
								break;
							}
							
							if (resetRequested) {
								resetRequested = false;
							}
							
							// Once registrationFailed is set or the deadline has passed,
							// shouldReconnect is set and the loop ends, so the outer loop
							// registers again.
							if (registrationFailed == false && waitUntil >= System.currentTimeMillis()) {
								//Do not use a lot of CPU and memory in the 100ms sleep
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									Session.logError(logTag, "100ms Sleep failed in RegistrationThread.", e);
								}
							} else {
								shouldReconnect = true;
								break;
							}
							} // Loop
						
						if(shouldReconnect)
							Session.logDebug(logTag, "ShouldReconnect / Registration period expired has been set. Breaking inner loop...");

					} else {
						registrationFailed = true;
						
						Session.logDebug(logTag, "ProcessRegistration() failed.");
						
						// After more than 60 s without a successful registration, the fixed 500 ms
						// pause is replaced by a random pause of 5 to 600 seconds. The check
						// requires the pause to be 500, so it is not drawn again until a success
						// resets it.
						if ((System.currentTimeMillis() - successfulRegistrationTime > 60 * 1000) && (backOffPause == 500)) {
						    backOffPause = randomBetween(5000, 600000);
	                        backOffMultiplier = 1;
							Session.logDebug(logTag, "Registration has been failing for longer than 60000, setting backOffPause to " + backOffPause);
						}
					}

				} 
				try{
                    
                    // The status code shown in settings is -6 without a node address, 200 with
                    // network and 1 without network; the first and last cases also show the
                    // spinner.
                    if (StringUtils.isEmpty(nodeId)) {
                        CallRouter.chargeCalculator.setStatusCode(-6);
                        publishProgress(new String[]{"10009"});
                    } else if (Session.isNetworkAvailable()) {
                        CallRouter.chargeCalculator.setStatusCode(200);
                    } else {
                        CallRouter.chargeCalculator.setStatusCode(1);
                        publishProgress(new String[]{"10009"});
                    }
                    
                    SettingsFragment.requestScreenUpdate();
	
					// A randomized pause is slept in 500 ms steps, and the loop restarts without
					// doubling. For example, 7300 ms ends after 15 sleeps, when the elapsed time
					// first reaches at least 7300.
					if (backOffPause > 500) {
						
						long time = 0;
						long startTime=System.currentTimeMillis();
                        while (time < backOffPause) {
                            Thread.sleep(500);
                            time = (System.currentTimeMillis()-startTime);
                        }
						
						continue;
					}

                        // Otherwise the sleep is 500 ms times the multiplier, which doubles after
                        // each pass while it is below 120. Passes sleep 0.5, 1, 2, 4, 8, 16, 32
                        // and then 64 s, and every later pass stays at 64 s.
                        long time = 0;
                        long startTime = System.currentTimeMillis();
                        while (time < (backOffPause * backOffMultiplier)) {
                            Thread.sleep(backOffPause);
                            time = (System.currentTimeMillis() - startTime);
                        }

					
					if (backOffMultiplier < 120)
					    backOffMultiplier = backOffMultiplier * 2;
					
				} catch (InterruptedException e) {
					Session.logError(logTag, backOffPause + "ms Sleep failed in RegistrationThread.", e);
				} 

            } catch (IOException e) {
                // An I/O error in this pass waits one backoff pause before the next try. Other
                // exceptions are only logged, and the loop tries again at once.
                Session.logError(logTag, "Socket error in RegistrationThread", e);
                try {
                    Thread.sleep(backOffPause);
                } catch (InterruptedException ie) {
                    Session.logError(logTag, backOffPause + "ms Sleep failed in RegistrationThread.", ie);
                }
                
            } catch (Exception e) {
                Session.logError(logTag, "Generic Exception in RegistrationThread", e);
            }
		}

		// The locks stay null unless acquireLocks created them in this run or an earlier one.
		Session.logDebug(logTag, "Releasing wifi and wake locks");

		// on exit
		if ((wifiLock != null))
			wifiLock.release();

		if ((wakeLock != null))
			wakeLock.release();
		
		publishProgress(new String[]{"10009"});
		Session.logDebug(logTag, "+++ Leaving the loop! +++");
		return -1;
	}

	/**
	 * Refreshes the conversation list and the open conversation; handleProgress uses it for codes
	 * 1003 and 1008.
	 */
	@Override
	protected void refreshUi() {
		MessageConversationsFragment.refreshConversations();
		MessagesActivity.refreshConversation();
	}

	@Override
	protected void handlePostExecute(Integer result) {

		Session.logDebug(logTag, "onPostExecute() Called with " + result);
		super.onPostExecute(result);
		
	}


	public void setAutoRegister(boolean autoRegister) {
		this.autoRegister = autoRegister;
	}

	/**
	 * Handles instruction 9 once its 44 header bytes are in. It reads and decrypts the optional
	 * payload, replies with a status byte, and updates the typing and seen indicators from
	 * Session.invalidId. While Constants reports not ready, byte 5 is sent instead, and progress
	 * 1001 shows the busy toast.
	 */
	protected void handlePushAck(byte[] headerData) throws IOException {
		PushAck msg = new PushAck(headerData);
		int segmentSize = msg.getGenericDataSize();

		if(segmentSize > 0) {
    	    byte[] genericData = new byte[segmentSize];
    	    // The 3-argument read takes exactly segmentSize bytes; the payload is then decrypted
    	    // and stored as UTF-8 text.
    	    connection.receiveFully(genericData, segmentSize, TcpConnection.readTimeout);
            ByteCipher byteCipher = new ByteCipher();
            genericData = byteCipher.decrypt(genericData);
            String data = new String(genericData, "UTF-8");
            msg.setGenericData(data);
		}

		
		Session.logDebug(logTag, msg.toString());
		CallManager.incrementCounter();
		
		if(!Constants.isReady()) { //We are not Ready send Busy ACK
			publishProgress(new String[]{"1001"});
			connection.sendByte((byte)5);
		} else {
			// An ack is answered OK when its header id is among the recent ones or its message id
			// is stored; otherwise Error is sent. The header id is added in both cases, so a
			// second ack for the same header is answered OK.
			boolean processAck = recentMessageIds.contains(msg.getHeaderId());
			if(!processAck) {
				processAck = Session.hasMessageId(msg.getMessageId());
			}
			
			if(!processAck) {
				//Neither the header id nor the message id is known
				connection.sendByte(ResponseStatus.Error.getCode());
				recentMessageIds.add(Long.valueOf(msg.getHeaderId()));
			} else {
				connection.sendByte(ResponseStatus.OK.getCode());
				recentMessageIds.add(Long.valueOf(msg.getHeaderId()));
			}
		

			// 1002 and 1003 refresh the conversation lists and the open conversation.
			publishProgress(new String[]{"1002"});
			publishProgress(new String[]{"1003"});
			
			// A non-negative invalidId drives the indicators. A value of 1 means composing; any
			// other non-negative value sends seen when the recipient matches. The same 5000 ms
			// freshness rule as in the typing branch of processIncoming applies.
			if(Session.invalidId >= 0) {
				String userExt = Session.lastPhone;
				
				boolean bypassDelay = false;
				Date typingDate = new Date();
				Date delayTypingDate = new Date();
				
				MessagesActivity.formatDateTime(userExt, userExt, typingDate);
				if (msg.getHeaderId() != 0) {
					MessagesActivity.formatTimestamp(msg.getHeaderId(), delayTypingDate);
				}
				
				long msSinceLastControlCommand = typingDate.getTime() - delayTypingDate.getTime();
				if ((msSinceLastControlCommand >= 5000L)
						&& (typingDate.getTime() >= delayTypingDate.getTime())) {
					bypassDelay = true;
				}
				
				boolean processMessage = !bypassDelay;

				boolean isComposing = Session.invalidId == 1;
				
				String recipient = String.valueOf(msg.getRecipientUserExt());
		         
                String myNumber = StringUtils.isEmpty(MessagesActivity.getUserext()) ? "" : Session.normalizePhoneNumber(MessagesActivity.getUserext());
                
                String number = "";
                
                try {
                    number = String.valueOf(Long.parseLong(myNumber));
                }catch(Exception e) {
                }
                
				// Typing also fires whenever the open conversation is a group, whatever the
				// recipient, as long as the event is fresh and composing.
				if((PhoneNumbers.isGroupId(MessagesActivity.getUserext()) || number.equals(recipient)) 
					&& isComposing && processMessage)
					MessagesActivity.typingHandler.sendMessage(Message.obtain());
				
				Session.updateChatLatestDate(Session.getChatIdByNumber(recipient), (DateFormatter.format(msg.getCalendar())));
				
				if(number.equals(recipient) && !isComposing)
					MessagesActivity.seenHandler.sendMessage(Message.obtain());

			}
			
			CallRouter.logChargeDetail("PushAck", connection, TransportType.Tcp, RefreshMode.Default);
		}
	}

	/**
	 * Handles instructions 8 and 10 once their 56 header bytes are in. It reads the optional
	 * payload, hands the message to processIncoming(PushData) and publishes what comes back.
	 */
	protected void handlePushDataMessage(byte[] headerData, int instruction) throws IOException {
		PushData msg = new PushData(headerData);
		
		int segmentSize = msg.getGenericDataSize();
	    if(segmentSize > 0) {
    		byte[] genericData = new byte[segmentSize];
    		
    		connection.receiveFully(genericData, segmentSize, TcpConnection.readTimeout);
            ByteCipher byteCipher = new ByteCipher();
            genericData = byteCipher.decrypt(genericData);
            String data = new String(genericData, "UTF-8");
            		msg.setGenericData(data);
    	}
		
		
	    CallManager.incrementCounter();

		if(!Constants.isReady()) { //We are not Ready send Busy ACK

			publishProgress(new String[]{"1001"});
			connection.sendByte((byte)5);
		} else {
			ChatThread result = processIncoming(msg);
			// The sender ext, formatted for display, is the default notification name.
			String time =  CallRouter.routingState.formatNumber(String.valueOf(msg.getSenderUserExt())) ;
			
			if(result != null) {
				
			// Sentinel results and messages without a Future are complete and are notified now:
			// 1008 raises a contact notification and 10011 an advert notification.
			if((result == DirectMessage.IGNORED )|| (result==DirectMessage.HANDLED) || (result==DirectMessage.DROP) || (result.getFuture() == null))
			{
				publishProgress(new String[]{"1002"});
				
				if(result.getType() != MessageType.Advert.getCode())
				{
					publishProgress(new String[]{"1008", subjectOrDefault(time,result), result.getBody(), result.getNumber()});
				}
				else
				{ 
					publishProgress(new String[]{"10011", subjectOrDefault(time,result), result.getBody(), result.getNumber()});	
				}
			}
			else {
				try {

					// A finished fetch is notified at once, named by the open group's number when
					// a group name is set. An unfinished one is queued for run(), which blocks on
					// it.
					if(result.getFuture().isDone()) {

						ChatThread dm = (ChatThread) result.getFuture().get();
						
						if(dm != null) {
							
							publishProgress(new String[]{"1002"});
							
							if(dm.getType() != MessageType.Advert.getCode())
							{
								publishProgress(new String[]{"1008", StringUtils.isNotEmpty(MessagesActivity.groupName) ? MessagesActivity.groupNumber : subjectOrDefault(time,dm), dm.getBody(), dm.getNumber()});
							}
							else
							{
								publishProgress(new String[]{"10011", StringUtils.isNotEmpty(MessagesActivity.groupName) ? MessagesActivity.groupNumber : subjectOrDefault(time,dm), dm.getBody(), dm.getNumber()});	
							}
							
						}
					} else {
						pendingFutures.put(result.getFuture());
					}

				} catch (InterruptedException ie)  {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					Session.logError(logTag, "Exception while fetching future result for GetDataMessage s", e);
				} 
			}
			
			}
		}

    }

	/**
	 * Maps the first progress value to a UI action. Unknown codes and an empty array do nothing
	 * beyond the superclass call.
	 */
	@Override
	protected void handleProgress(String... values) {
		super.onProgressUpdate(values);
		if (values.length >= 1) {
			String progressCode = values[0];

			if (progressCode.equalsIgnoreCase("10013")) {
				// 10013 expects the ext in values[1] and runs an EncryptionKeyTask for it.
				long recipientUserext = Long.valueOf(values[1]);
				EncryptionKeyTask enc = new EncryptionKeyTask(MainActivity.getInstance(),recipientUserext,true,false);
				enc.executeTask((Object[]) new String[0]);
				
			} else if (progressCode.equalsIgnoreCase("1005")) {
				SettingsFragment.requestScreenUpdate();
			} else if (progressCode.equalsIgnoreCase("1001")) {
				MainActivity.showToastError(MainActivity.getInstance(), StringResources.busyMessage);
			} else if (progressCode.equalsIgnoreCase("1002")) {
				MessageConversationsFragment.refreshConversations();
				MainActivity.refreshMessages();
			} else if (progressCode.equalsIgnoreCase("10009")) {
				MainActivity.setSpinner(true);
			}
			else if (progressCode.equalsIgnoreCase("10010")) {
				MainActivity.setSpinner(false);
			}
			else if (progressCode.equalsIgnoreCase("10011")) {
				String mName = values[1];
				
				NotificationHelper.showAdvertNotification(Session.getContext(), mName);
			}
			else if(progressCode.equalsIgnoreCase("10012")) {
			    Session.logDebug(logTag, "Progress update received: InstructionClientJoinConference");
			}
			else if (progressCode.equalsIgnoreCase("1008")) {
				// The values are the code, a name, the text and optionally a number; a number
				// starting with 00999 or 999 is taken as a group id. With fewer than three values
				// the method returns without a refresh.
				String name = "";
				String txtMessage  = "";
				String OptionalGroupId = "";
				
				if (values.length >= 3) {
					name = values[1];
					txtMessage = values[2];
					
					if (values.length > 3) {
						if (values[3].startsWith("00999") ||  values[3].startsWith("999"))
							OptionalGroupId = values[3];
					}
				
					// The setting is per conversation, keyed by NotificationsEnabled plus the
					// group id or the name. A notification is shown unless the messages screen is
					// active and showing this same group or number.
					boolean notify_me = SettingsStore
							.getBooleanByKey("NotificationsEnabled" + (StringUtils.isEmpty(OptionalGroupId) ? name: OptionalGroupId));
					boolean isInMessagesActivity = !MessagesActivity.paused;
		            String convoUserExt = StringUtils.isBlank(MessagesActivity.getUserext()) ? "0" : MessagesActivity.getUserext();
		            long convoUserId = Long.parseLong(StringUtils.isBlank(MessagesActivity.groupNumber) ? "0" : MessagesActivity.groupNumber);
		            boolean inThread = false;
		            if (StringUtils.isNotEmpty(OptionalGroupId))
		                inThread = Long.parseLong(OptionalGroupId) == convoUserId;
		            else
		                inThread = Session.normalizePhoneNumber(name).equals(convoUserExt);
		            
					if (notify_me && (!isInMessagesActivity || !inThread)) {
						
						// strip out the HTML
						if (txtMessage != null && txtMessage.startsWith("<B>")) {
							// Formatted text loses everything through the first newline, and <BR/>
							// becomes a newline, so "<B>Subject</B>\nHi<BR/>there" becomes
							// "Hi\nthere". With no newline, indexOf gives -1 and the whole text is
							// kept.
							int lastLine = txtMessage.indexOf('\n');
							txtMessage = txtMessage.substring(lastLine + 1).replace("<BR/>", "\n");
						}
						
						// A fourth value that is a valid email becomes the label; a group id takes
						// precedence over both.
						String strLabel = (values.length > 3 && ViewContactActivity.isValidEmail(values[3])) ? values[3] : name;

						NotificationHelper.showContactNotification(Session.getContext(), !StringUtils.isEmpty(OptionalGroupId) ? OptionalGroupId : strLabel, txtMessage);
						refreshUi();
					}
					else {
						refreshUi();
					}
				} else {
					return;
				}
			} else if (progressCode.equalsIgnoreCase("1003")) {
				refreshUi();
			}
	
		}
	}

	// returns true if the available data was valid otherwise false.
	protected boolean processIncoming(TcpConnection connection) {
		// Reads one header and dispatches on its sixth byte. A true result means the receive loop
		// can go on.
		boolean success=false;
				
		// The buffer holds 2048 bytes, but each path fills at most 56 of them.
		byte[] headerData = new byte[2048];

		try {
				// The first read takes the fixed mini-header, with a timeout argument of 0.
				int totalBytesRead = connection.receiveFully(headerData, MiniHeader.HEADER_LENGTH, 0);

				byte instruction = headerData[5];
	
				// A cancel turns on Do Not Disturb and stops auto-registration. The inner loop
				// therefore ends, and tryRegister refuses to register until the setting changes.
				if(headerData[0] == 5) {
					Session.logDebug(logTag, "Cancel received from server. Disable Auto-register.");
					SettingsStore.setBooleanByKey(Setting.DoNotDisturb, true);
					autoRegister = false;
					Session.logDebug("CancelReceived", "Bytes Out: " + connection.getSentLength());
					Session.logDebug("CancelReceived", "Bytes In : " + connection.getReceivedLength());
					success = false;
				} else {
				if (instruction == 69) {
					Session.logDebug(logTag, "Incoming ClientJoinConference Request.  Instruction: " + instruction);
					// Each instruction has a fixed total header length: 44 for 69 and 9, 56 for 8
					// and 10, and 53 for calls. The loop reads until that total is reached.
					while (totalBytesRead < 44) {
						int got = connection.receiveFully(headerData, MiniHeader.HEADER_LENGTH, 44 - totalBytesRead,
								TcpConnection.readTimeout);
                        totalBytesRead += got;
					}
						
					handleClientJoinConference(headerData, instruction);
				} else if (instruction == 60) {
					// Instruction 60 carries one command byte, a big-endian 2-byte length, then an
					// encrypted UTF-8 payload parsed by GenericDataParser. A length of 0x8000 or
					// more reads as negative, and the payload read is skipped.
					byte adminCommand = connection.readDefaultByte();
					
					byte[] lenBuf = new byte[2];
					connection.receiveFully(lenBuf, 2, TcpConnection.readTimeout);
					
					short len = ByteBuffer.wrap(lenBuf).getShort();
					
					if(len > 0) {
						byte[] genericData = new byte[len];
						PushRegistrationTask.connection.receiveFully(genericData, len, TcpConnection.readTimeout);
			            ByteCipher byteCipher = new ByteCipher();
			            genericData = byteCipher.decrypt(genericData);
			            String data = new String(genericData, "UTF-8");
			            
			            new GenericDataParser().parseGenericData(data, false);
						
						CallRouter.logChargeDetail("AdminCommand (CheckIfRegistered)", connection, TransportType.Tcp, RefreshMode.Default);
			        }
					
					
					// Command 18 is answered 18 when ShareOnlineStatus is on and 23 when it is
					// off; other commands get no reply byte.
					if(adminCommand == 18) {
						if(SettingsStore.getBooleanByKey(Setting.ShareOnlineStatus))
							connection.sendByte((byte) 18);
						else {
							connection.sendByte((byte) 23);
						}
					}
					Session.logDebug("AdminCommand", "Bytes Out: " + connection.getSentLength());
					Session.logDebug("AdminCommand", "Bytes In : " + connection.getReceivedLength());
				} else if (instruction == 8 || instruction == 10) {
					Session.logDebug(logTag, "Incoming Data Message.  Instruction: " + instruction);
					while (totalBytesRead < 56) {
						totalBytesRead += connection.receiveFully(headerData, MiniHeader.HEADER_LENGTH, 56
								- totalBytesRead, TcpConnection.readTimeout);
					}
					
					handlePushDataMessage(headerData, instruction);
					
				} else if (instruction == 9) {
					Session.logDebug(logTag, "Incoming Data Message Ack.");
					while (totalBytesRead < 44) {
						totalBytesRead += connection.receiveFully(headerData, MiniHeader.HEADER_LENGTH, 44
								- totalBytesRead, TcpConnection.readTimeout);
					}
					
					handlePushAck(headerData);
				} else {
					// Any other instruction is taken as an incoming call. A read failure here ends
					// the session with false instead of throwing.
					Session.logDebug(logTag, "(1) Incoming Call!");
					while (totalBytesRead < 53) {
						try {
							Session.logDebug(logTag, "(2) Read call bytes");
							totalBytesRead += connection.receiveFully(headerData, MiniHeader.HEADER_LENGTH, 53
									- totalBytesRead, TcpConnection.readTimeout);
						} catch (Exception e) {
							Session.logError(logTag, "Error processing incoming call ... may not even have been a call.  instruction was " + instruction,
									e);
							return false;
						}
					}
	
					byte reply = routeIncomingCall(headerData,instruction).getCode();
	
					Session.logDebug(logTag, "Call handled with reply " + reply);
					
					// A routing reply of 6 ends the session. A reply of 4 records a missed call
					// and shows its notification unless the caller's conversation is private.
					if (reply == 6) {
						return false;
					}
					
					if(reply == 4) {
						// The caller's display number is mapped to an alias ext and formatted for
						// the log entry and the notification.
						long callerUserExt = Session.getAliasFromUserExt(Long.valueOf(CallRouter.routingState.getDisplayNumber()));
						String callerCallId = CallRouter.routingState.formatNumber(String.valueOf(callerUserExt));

						if (CallRouter.routingState != null
						        && StringUtils.isNotBlank(CallRouter.routingState.getDisplayNumber())) {
						    if (!Session.isConversationPrivate(CallRouter.routingState.getDisplayNumber())) {
		                        Session.saveRecentCall(new CallLogEntry(CallType.MISSED, callerCallId, 0, 0, 0));
		    					NotificationHelper.showMissedCall(Session.getContext(), callerCallId);
		    				}
						}
					}
	
					CallRouter.logChargeDetail("IncomingCall", connection,TransportType.Tcp, RefreshMode.RealTime);
				} 
			
			// Every path that finishes without an exception and without a cancel counts as
			// success.
			success=true;
				}
			
		} catch (SocketTimeoutException timeout) {
			Session.logError(logTag, "Timout during ProcessData() receive.", timeout);
			success = false;
		} catch (IOException e) {
			Session.logError(logTag, "Timout during ProcessData() receive.", e);
			success = false;
		}
		
		
		return success;
	}
	
	/**
	 * Sends one status update to register this device and returns true only on an OK response. It
	 * refuses, and turns off autoRegister, when the app is not configured or Do Not Disturb is on;
	 * the outer loop then stays idle until setAutoRegister is called. A non-OK response sleeps 10
	 * s before returning false.
	 */
	protected boolean tryRegister(boolean refresh, boolean refreshCompleted) {
		boolean registered = false;
		
		if(!SettingsStore.getBoolean(Setting.AlreadyConfigured))
		{
			autoRegister=false;
		} else
		if ((SettingsStore.getBooleanByKey(Setting.DoNotDisturb)) )
		{
			autoRegister=false;
		}
		else
		{
			CallManager.initialize();
			long userExt = SettingsStore.getLong(Setting.UserExt);
			ResponseStatus initialStatus = ResponseStatus.Unknown;

			// This call consumes registrationType and resets it to None, so a set event goes out
			// with one update only.
			ResponseStatus rs = RoutingHelper.sendStatusUpdate(userExt,refresh, refreshCompleted, registrationType);
	        registrationType = ClientEvent.None;

			if (StringUtils.isEmpty(nodeId))
				CallRouter.chargeCalculator.setStatusCode(-6);
			
			SettingsFragment.requestScreenUpdate();
		
			if (rs == ResponseStatus.OK) {
				// kick off the licence check if required....
				if (!SettingsStore.getBooleanByKey(Setting.LicenceCheckSuccessful)) {
					MainActivity.checkLicence();
				}
				
				// Check for any pending Google purchases
				if (SettingsStore.getBooleanByKey(Setting.HasPendingGooglePurchases)) {
					// The purchase screen is started from the main activity with an extra asking
					// it to complete the pending purchases.
					Intent intent = new Intent(MainActivity.getInstance(), GoogleInAppPurchasesActivity.class);
					intent.putExtra("EXTRA_COMPLETE_PURCHASE", true);
					MainActivity.getInstance().startActivity(intent);
				}
				
				publishProgress(new String[]{"10010"});
				
				// Records that the full refresh is done, so later attempts send a normal update.
				if(refresh)
					SettingsStore.setBooleanByKey(Setting.RegisterRefreshCompleted, true);
				
				MainActivity.refreshBalance();

				CallRouter.chargeCalculator.setStatusCode(200);
				
				registered = true;
			} else
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					Session.logError(logTag, "Unable to sleep after socket fail.", e);
				}
		}


		return registered;
	}

	@Override
	protected void handleCancelled(Integer result) {
		Session.logDebug(logTag, "onCancelled(result) Called with " + result);
		super.onCancelled(result);
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	/**
	 * Handles instruction 69 once its 44 header bytes are in. It reads the optional encrypted
	 * payload, answers OK followed by the conversation id, then opens the conference ringing
	 * screen with the conference and inviter numbers formatted for display.
	 */
	protected void handleClientJoinConference(byte[] headerData, int instruction)
            throws IOException {

        ClientJoinConference msg = new ClientJoinConference(headerData);
        
        int segmentSize = msg.getGenericDataSize();
        
        if(segmentSize > 0) {
            byte[] genericData = new byte[segmentSize];
          
            connection.receiveFully(genericData, segmentSize, TcpConnection.readTimeout);
            
            ByteCipher byteCipher = new ByteCipher();
            genericData = byteCipher.decrypt(genericData);
            
            
            String data = new String(genericData, "UTF-8");
            
            msg.setGenericData(data);
        }

        connection.sendByte(ResponseStatus.OK.getCode());

        // The id is written as 8 little-endian bytes, unlike the 2-byte admin length, which is
        // read big-endian. For example, id 1 goes out as 01 00 00 00 00 00 00 00.
        connection.sendBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(msg.getConversationId()).array());

        CallDetails.clearRecentCalls();
        
        String conferenceNumber = String.valueOf(msg.getConferenceNumber());
        String callerUserExt = String.valueOf(msg.getCallerUserExt());
        String conversationId = String.valueOf(msg.getConversationId());
        float coeff = msg.getCoeff();
        String numberDialled = String.valueOf(msg.getNumberDialled());

        Session.logDebug(logTag, "ClientJoinConference push notification received: instruction: " + instruction + ", callerUserExt:" + callerUserExt
                + ", conversationId:" + conversationId + ", dataCoefRealTime:" + coeff + ", conferenceNumber:" + conferenceNumber + ", numberDialled:"
                + numberDialled);

        
        Context context = Session.getContext();

        String displayNumber = CallRouter.routingState.formatNumber(conferenceNumber);
        String callFrom = CallRouter.routingState.formatNumber(callerUserExt);
        CallDetails.setLastDialled(conferenceNumber);
        
        Intent i = new Intent(context, ConferenceRingingActivity.class);
        i.putExtra("ExtraConferenceNumber", displayNumber);
        i.putExtra("ExtraInviterNumber", callFrom);
        
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        

        context.startActivity(i);
        
        Session.logDebug(logTag, "Client join conference polling socket request received: " + msg.toString());
    }
	
	/**
	 * Passes the call header to the server connection for routing and then starts ringing. Each
	 * step returns a status, and the first non-OK one is returned unchanged. On full success the
	 * display number is formatted and stored back, the call is marked local for instructions 11
	 * and 12, and the ringing screen opens.
	 */
	protected ResponseStatus routeIncomingCall(byte[] headerData, int instruction) {
	    ResponseStatus result = Session.serverConnection.handleServerRouting(connection, headerData);
        
        Session.logDebug(logTag, "(6) Routing completed with " + result);

        if(result != ResponseStatus.OK) {
        	Session.logDebug(logTag, "(6) ServerRouting Failed - Error Code: " + result);
        }
        else {
            result = Session.serverConnection.startRinging();
            
            if (result != ResponseStatus.OK) {
            	Session.logDebug(logTag, "(13) Ringing Failed - Error Code: " + result);
            }
            else {
                Session.logDebug(logTag, "(13) Ringing finished with " + result);
                
                String displayNumber = CallRouter.routingState.formatNumber(CallRouter.routingState.getDisplayNumber());
                
                CallRouter.routingState.setDisplayNumber(displayNumber);
                CallRouter.routingState.isLocalCall = (instruction == 11 || instruction == 12);

                Context context = Session.getContext();

                Session.logDebug(logTag, "(14) Showing ringing screen");
                Intent i = new Intent(context, RingingActivity.class);
                i.putExtra("PhoneNumber", displayNumber);
                
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                context.startActivity(i);
            }
        }
        return result;
    }

	
	
	/**
	 * Ends both loops: runRegistrationLoop after its current sleep or read, and run() after at
	 * most one poll timeout or the future it is waiting on.
	 */
	public void stop() {
		running = false;
	}


	public void setProcessingPaused(boolean processingPaused) {
		synchronized (flagLock) {
			this.processingPaused = processingPaused;
		}
	}	

	
	@Override
	protected Object doInBackground(Object[] params) {
		// The params are cast to Void[], and the loop's Integer result becomes the task result.
		return runRegistrationLoop((Void[])params);
	}

	@Override
	protected void onCancelled() {
		Session.logDebug(logTag, "onCancelled() Called");
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Object result) {
		handleCancelled((Integer)result);
	}

	@Override
	protected void onPostExecute(Object result) {
		handlePostExecute((Integer)result);
	}

	/**
	 * The cast holds because every publishProgress call in this class passes a String array.
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		handleProgress((String[])values);
	}
	
	/**
	 * Drains pendingFutures on the executor from startRunLoop. It waits up to readTimeout ms for a
	 * future, blocks in get until that fetch ends, then publishes a refresh plus a contact or
	 * advert notification named by the message's number. A failed fetch is logged, and the loop
	 * goes on.
	 */
	@Override
	public void run() {
		while(running) {
			try {
				Future<? extends ChatThread> future = pendingFutures.poll(TcpConnection.readTimeout, TimeUnit.MILLISECONDS);

				if(future != null) {

					ChatThread dm =  future.get();
					if(dm != null) {
						publishProgress(new String[]{"1002"});
						if(dm.getType() != MessageType.Advert.getCode())
							publishProgress(new String[]{"1008", dm.getNumber(), dm.getBody(), dm.getNumber()});
						else
							publishProgress(new String[]{"10011", dm.getNumber(), dm.getBody(), dm.getNumber()});
					}
					
				}
			}
			catch (InterruptedException ie)
			{
				Thread.currentThread().interrupt();
			}
			catch (Exception e) {
				Session.logError(logTag, "Exception while polling progress for GetDataMessage s", e);
			} 
		}
	}

}
