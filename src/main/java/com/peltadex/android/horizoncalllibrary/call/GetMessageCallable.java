/*
 * Fetches one pushed message over a TCP connection and stores it. process sends a GetDataMessage
 * request built from the push header, then reads a length-prefixed body. It decrypts the body,
 * wraps it in a MessageEnvelope and sends an ack byte back. It then routes the envelope by kind
 * (email, client event, group membership, typing or seen, group join, voicemail, group message,
 * phone number, or direct message) and saves most kinds through Session. A static lock makes all
 * instances run one at a time, and call just delegates to process.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.encryption.EncryptionKeyRequester;
import com.peltadex.android.horizoncalllibrary.features.AttachmentDecoder;
import com.peltadex.android.horizoncalllibrary.features.ChatMessage;
import com.peltadex.android.horizoncalllibrary.features.EmailMessage;
import com.peltadex.android.horizoncalllibrary.features.EncryptionKeySegment;
import com.peltadex.android.horizoncalllibrary.features.MessageDecoder;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TypingMessage;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.messages.Packet;
import com.peltadex.android.horizoncalllibrary.messages.PushData;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.concurrent.Callable;

public class GetMessageCallable implements Callable {
	
	private final static String tag = GetMessageCallable.class.getName();
	/**
	 * Upper bound on the receive buffer, so a longer body is read in several chunks.
	 */
	private final static int READ_CHUNK_SIZE = 8192;
	private final MessageDecoder processor;
	private final TcpConnection connection;
	private final PushData header;
	private final byte statusCode;
	/**
	 * Starts false and becomes true only when an encrypted segment decodes. Being an instance
	 * field, it then stays true for the rebuilt envelope and for every save call that follows.
	 */
	private boolean fromSelf = false;
	
	// make only one message process at a time
	private final static Object lock = new Object();
	
	
	/**
	 * Each instance handles one push header. statusCode is echoed to the server as the reply code
	 * in the request.
	 */
	public GetMessageCallable (TcpConnection connection, PushData header, byte statusCode) {
		this.connection = connection;
		this.header = header;
		this.statusCode = statusCode;
		processor = new MessageDecoder();
	}
	
	/**
	 * Returns the saved ChatThread, or DirectMessage.NONE for client events. It returns null for a
	 * recent id, a No status, a short or empty body, a null decoded message, branches that save
	 * nothing, or a caught exception.
	 */
	public ChatThread process() {
		synchronized(lock) {
			// An id that Session reports as recent is dropped before any bytes are sent on the
			// connection.
			if (Session.isRecentMessageId(header.getMessageId())) {
				return null;
			}
			try {
				//process the message using the connection and header object
				final byte localNodeId = (byte)SettingsStore.getLong(Setting.NodeID);
				final byte sourceNodeId = (byte)header.getSenderNodeId();
				//format the DEVICE INFO message
				NodeMessage nodeMessage = new NodeMessage();
				// The header bytes read here become the device info of the request packet, so this
				// read comes before the packet is built.
				final byte[] deviceInfo = nodeMessage.readHeader(connection);
				//request the Message Body
				byte[] bytes = new byte[(4*8)+1+1];
				ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
				buffer.putLong(header.getHeaderId());
				buffer.putLong(header.getMessageId());
				buffer.putLong(header.getCdrToken());
				buffer.putLong(header.getSenderUserExt());
				buffer.put(localNodeId);
				// the reply code
				buffer.put(statusCode);
				bytes = buffer.array();
				Packet messagePacket = new Packet(deviceInfo, Instruction.GetDataMessage, 0, 0, (byte)0, null, bytes, false);
				connection.sendBytes(messagePacket.getHeader());
				// With a No status no body follows. When the push came from this node,
				// receiveReply is still called with OK before returning null.
				if (statusCode == ResponseStatus.No.getCode()) {
					if (localNodeId == sourceNodeId) {
						nodeMessage.receiveReply(connection, true, ResponseStatus.OK);
					}
					return null;
				}
				//handle the case that we have data
				//get lengths first
				bytes = new byte[4];
				int bytesRead, count;
				// Exactly 4 bytes, read as a little-endian int length. A length of 0 or less skips
				// to the final null with no ack sent.
				connection.receiveFully(bytes, bytes.length, TcpConnection.readTimeout); //this should be 4 bytes
				ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
				final int dataLength = b.getInt();
				if (dataLength > 0 ) {
					count = 0;
					//now get the data
					final byte[] chunk = new byte[Math.min(dataLength, READ_CHUNK_SIZE)];
					final ByteArrayOutputStream received = new ByteArrayOutputStream(chunk.length);
					while (count < dataLength) {
						bytesRead = connection.receivePartial(chunk, 0, Math.min(chunk.length, dataLength - count), TcpConnection.readTimeout);
						// A read of zero or fewer bytes ends the loop early. count then stays
						// below dataLength, so the body is dropped without an ack and null is
						// returned.
						if (bytesRead <= 0) {
							break;
						}
						received.write(chunk, 0, bytesRead);
						count += bytesRead;
					}
					bytes = received.toByteArray();
					if (count == dataLength) {
						DecodedMessage baseSegment;
						EncryptionKeySegment eSegment;
						// The body is decrypted before any parsing, so msgId and number both come
						// from the decrypted bytes.
						bytes = new ByteCipher().decrypt(bytes);
						final String tstamp = DateFormatter.format(header.getCalendar());
						final long msgId = processor.decodeRecordId(header, bytes);
						// The decoded record id, as a decimal string, names the sender in the
						// envelope, the caches and most saves below.
						final String number = Long.toString(msgId);
						
						MessageEnvelope envelope = new MessageEnvelope(number, bytes, fromSelf);
						
						// handle an encryption key segment
						if (envelope.hasSegment(MessageType.EncryptionKey.getCode())) {
							// Key segment: caches the key id as the display name for this number
							// and requests the key using our own user extension. Processing then
							// goes on with the same envelope.
							baseSegment = envelope.getSegment(MessageType.EncryptionKey.getCode());
							eSegment = new EncryptionKeySegment(baseSegment.getData());
							final String recipientName = String.valueOf(eSegment.getKeyId());
							Session.cacheDisplayName(number, recipientName);
							final long userExt = SettingsStore.getLong(Setting.UserExt);
							EncryptionKeyRequester eRequester = new EncryptionKeyRequester(String.valueOf(userExt), number, recipientName);
							eRequester.requestKey(false);

						// handle an encrypted message
						} else if (envelope.hasSegment(MessageType.Encrypted.getCode())) {
							// The number is always numeric here because it came from
							// Long.toString. A key task is started first if Session has no call
							// log for it.
							if (Session.getCallLog(number) == null) {
								long userExt = Long.valueOf(number);
								EncryptionKeyTask eTask = new EncryptionKeyTask(MainActivity.getInstance(), userExt, true, false);
								eTask.execute(new String[0]);
							}
							baseSegment = envelope.getSegment(MessageType.Encrypted.getCode());
							byte[] msg = new AttachmentDecoder(number, baseSegment.getData()).decode();
							// If decoding yields null, a group is created and the key is requested
							// again, and the envelope stays as received. Otherwise the envelope is
							// rebuilt from the plaintext and marked fromSelf.
							if (msg == null) {
								Session.createGroup(number);
								long userExt = Long.valueOf(number);
								EncryptionKeyTask eTask = new EncryptionKeyTask(MainActivity.getInstance(), userExt, true, false);
								eTask.execute(new String[0]);
							} else {
								//Replace contents of envelope
								fromSelf = true;
								envelope = new MessageEnvelope(number, msg, fromSelf);
							}
						}
						
						ChatMessage message = envelope.createMessage(number);
						// isValidMessage's result is kept as isForeignMessage. Only when it is
						// true is an alternate sender id resolved; otherwise that id is 0.
						final boolean isForeignMessage = processor.isValidMessage(bytes, msgId, header.getRecipientUserExt(), envelope);
						final long alternateSenderNumber = isForeignMessage ? processor.resolveAlternateId(bytes, msgId, header.getRecipientUserExt(), envelope)
								: 0l;
						
						byte ack = processor.buildAckCode(bytes, msgId, header.getRecipientUserExt(), envelope, isForeignMessage); 
						
						// The ack, and the node reply for this node's own pushes, happen before
						// the null-message check, so a body that yields no message is still
						// acknowledged.
						connection.sendByte(ack);
						if (localNodeId == sourceNodeId) {
							nodeMessage.receiveReply(connection, true, ResponseStatus.OK);
						}
						if (message == null) {
							return null;
						}
						String usableSenderNumber;
						
						//Save the message
						String contents = message.toString();
						byte msgType = message.getMessageType();
						long primaryKey;
						String displayName = message.getFrom();
						String from = message.getLabel();
						int expire = message.getExpiry();
						ChatThread chatThread;
						if (processor.isRemovable(envelope)) {
							Session.markMetaDataNeedsToBeSentForUserExt(msgId);
						}
						
						//1. EmailMessage
						if (processor.isEmail(envelope)) {
							
							// Email: the thread is keyed by the email address rather than the
							// record number and is saved as a direct message.
							usableSenderNumber = ((EmailMessage)message).getAddress();
							DirectMessage dm = new DirectMessage(usableSenderNumber, 0, contents, msgType, tstamp, 0, true, displayName, "", header
									.getMessageId(), header.getHeaderId(), false, null, expire);
							primaryKey = Session.saveDirectMessage(dm, fromSelf);
							chatThread = dm;
						
						// 2. Receipts
						} else  if (processor.isClientEvent(envelope)) {
							// Returns DirectMessage.NONE, which differs from null, and skips the
							// chat updates at the end.
							processor.handleClientEvent(message, header);
							return DirectMessage.NONE;
							
						// 3. Group invitations
						} else if (processor.isGroupMembership(envelope)) {
							// Membership changes are handed to the decoder. Nothing is saved and
							// the chat updates are skipped.
							processor.handleGroupMembership(message, header);
							return null;
							
						//4. Typing Info and Seen Info
						} else if (processor.isTypingOrSeen(envelope)) {
							TypingMessage typingMessage = (TypingMessage)message;
							Session.logDebug(tag, "TypingOrSeen: Received. TypingAndSeen: " + typingMessage.getStatus().isSeen());
							// Both dates start as the current time before the MessagesActivity
							// formatters are applied. A header id of 0 skips the second formatter,
							// so headerDateStamp stays at the current time.
							Date dateStamp = new Date();
							Date headerDateStamp = new Date();
							MessagesActivity.formatDateTime(tstamp, tstamp, dateStamp);
							long lHeaderId = header.getHeaderId();
							if (lHeaderId != 0) {
								MessagesActivity.formatTimestamp(header.getHeaderId(), headerDateStamp);
							} 
							// the seen-status is only updated unless the message time stamp
							//   is 5 seconds or more after the header date.
							boolean bDateCheck = !((dateStamp.getTime() - headerDateStamp.getTime()) >= 5*1000 &&  dateStamp.getTime() >= headerDateStamp.getTime());
							boolean isSeen = typingMessage.getStatus().isSeen();
							String senderNumber;
							if (processor.isGroupMessage(envelope)) {
								senderNumber = processor.getGroupId(envelope);
							} else {
								senderNumber = message.getNumber();
							}
							// The open conversation's user extension is normalized and
							// round-tripped through Long, which drops leading zeros ("007" becomes
							// "7"). An empty or non-numeric value gives an empty string.
							String userext = StringUtils.isEmpty(MessagesActivity.getUserext()) ? "" : Session.normalizePhoneNumber(MessagesActivity.getUserext());
							String fromNumber;
							try {
								fromNumber = String.valueOf(
										Long.valueOf(userext)
								);
							} catch (Exception e) {
								fromNumber = "";
							}
							// Seen is signalled only for the sender matching that conversation and
							// only when the date check passes. Typing needs the same match and a
							// status that is not seen.
							if (fromNumber.equals(senderNumber)){
								if (isSeen && bDateCheck) {
									Message msg = Message.obtain();
									MessagesActivity.seenHandler.sendMessage(msg);
								}
							}
							
		            		String utcDate = DateFormatter.format(header.getCalendar());
		            		// The chat's latest date uses the header calendar whether or not the
		            		// sender matched.
		            		Session.updateChatLatestDate(Session.getChatIdByNumber(senderNumber), utcDate);
		            				            		
							if (fromNumber.equals(senderNumber) && !isSeen) {
								Message msg = Message.obtain();
								MessagesActivity.typingHandler.sendMessage(msg);
							}
							// Within process, only this branch records the message id as recent.
							Session.addRecentMessageId(header.getMessageId());
							return null;
							
						// 5.  Group Member Operations
						} else if (processor.isGroupJoin(envelope)) {
							// Join and voicemail results are returned as-is and skip the chat
							// updates at the end.
							return processor.handleGroupJoin(message, header);
							
						// 6.  Voicemail Operations
						} else if (processor.isVoicemail(envelope)) {
							return processor.handleVoicemail(message, number, header);
							
						// 7.  GroupMessage
						} else if (processor.isGroupMessage(envelope)) {
							// Permissions segment, detect affected permissions
							if (!processor.isNewGroup(envelope) && msgType == MessageType.GroupDetails.getCode()) {
								// For a details message on an existing group, the stored
								// permissions and the new ones are compared. The affected member
								// becomes the recipient, and the message and its text are rebuilt
								// from the updated envelope.
								envelope.setRecipient(GroupOperation.findAffectedMember(
										GroupOperation.parsePermissions(Session.getPermissionsByPrettyName(processor.getGroupName(envelope))),
										GroupOperation.parsePermissions(processor.getPermissionsText(envelope))));
								message = envelope.createMessage(number);
								contents = message.toString();
							} 
							usableSenderNumber = processor.getGroupId(envelope);
						
							PhoneNumbers phoneThread = new PhoneNumbers(usableSenderNumber, 0, contents, msgType, tstamp, tstamp, 0, true, displayName, String
									.valueOf(msgId), header.getMessageId(), header.getHeaderId(), isForeignMessage, null, expire);
						
							// Permissions text is stored only for group-details messages; every
							// other kind stores an empty string. A new group is applied only after
							// the save.
							primaryKey = Session.saveGroupMessage(phoneThread, processor.getGroupName(envelope), msgType == MessageType.GroupDetails
									.getCode() ? processor.getPermissionsText(envelope) : "", fromSelf);
							if (processor.isNewGroup(envelope)) {
								processor.applyNewGroup(envelope);
							}
							chatThread = phoneThread;
						
						// 8. PhoneNumber
						} else if (PhoneNumbers.isPhoneNumber(number)) {
							// Phone-number threads keep msgId and never use the alternate sender
							// id.
							PhoneNumbers phoneThread = new PhoneNumbers(number, msgId, contents, msgType, tstamp, 0, true, displayName, header
									.getMessageId(), header.getHeaderId(), isForeignMessage, null, expire);
						
							primaryKey = Session.savePhoneMessage(phoneThread, processor.getPhoneKey(envelope), fromSelf);
						
							chatThread = phoneThread;
						
						// 9. Message from other clients (default)	
						} else {
						
							// Foreign messages are filed under the resolved alternate sender; all
							// others are filed under the record number.
							usableSenderNumber = isForeignMessage ? String.valueOf(alternateSenderNumber) : number;
						
							DirectMessage dm = new DirectMessage(usableSenderNumber, 0, contents, msgType, tstamp, 0, true, displayName, "", header
									.getMessageId(), header.getHeaderId(), isForeignMessage, null, expire);
						
							primaryKey = Session.saveDirectMessage(dm, fromSelf);
							chatThread = dm;
						}
						// Every branch that reaches here has saved a thread. The key goes back to
						// the decoder, then the chat (keyed by group id or record number) gets its
						// label, its latest date and the global greatest header id.
						processor.markSaved(message, primaryKey);
						String uniqueTag;
						if (processor.isGroupMessage(envelope)) {
							uniqueTag = processor.getGroupId(envelope);
						} else {
							uniqueTag = number;
						}
						long id = Session.getChatIdByNumber(uniqueTag);
						if (from != null) {
							Session.updateChatFromLabel(id, from);
						}
						Session.updateChatLatestDate(id, tstamp);
						Session.updateGreatestHeaderId(header.getHeaderId());
						return chatThread;
					}
				}
			} catch (Exception ex) {
				// Any exception, such as a read timeout, is logged and ends in null. Depending on
				// where it happened, the request or the ack may already have been sent.
				Session.logError(tag, "Exception while executing a get message", ex);
			}
			return null;
		}		
	}

	/**
	 * Delegates to process so that instances can be submitted to an executor. The raw Callable
	 * type returns Object.
	 */
	@Override
	public Object call() {
		return process();
	}

}
