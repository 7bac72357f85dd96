package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.messages.FeatureFlags;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.messages.PushData;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.protocol.MediaKind;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.GroupMember;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sorts a received envelope into the kinds the receivers store differently, and stores the kinds
 * that need more than one plain Messages row. Group messages carry a GroupDetails segment
 * "groupId;groupName[;operation;ext=permission,...]".
 */
public class MessageDecoder
{
	/**
	 * The number the message came from: the sender's user ext.
	 */
	public long decodeRecordId(PushData header, byte[] data)
	{
		return header.getSenderUserExt();
	}

	/**
	 * True for a carbon copy: a message this user sent from another device, delivered back to the
	 * same account. Its CarbonCopy segment names the peer.
	 */
	public boolean isValidMessage(byte[] data, long sender, long recipient, MessageEnvelope envelope)
	{
		return sender == recipient && envelope.hasSegment(MessageType.CarbonCopy.getCode());
	}

	/**
	 * The peer of a carbon copy, from its CarbonCopy segment (int64, or int32 when the sender had
	 * no subscriber id for the peer); 0 without one.
	 */
	public long resolveAlternateId(byte[] data, long sender, long recipient, MessageEnvelope envelope)
	{
		ByteSegment segment = envelope.getSegment(MessageType.CarbonCopy.getCode());
		if (segment == null)
		{
			return 0L;
		}
		ByteBuffer b = ByteBuffer.wrap(segment.getData()).order(ByteOrder.LITTLE_ENDIAN);
		return segment.getSize() >= 8 ? b.getLong() : segment.getSize() >= 4 ? b.getInt() : 0L;
	}

	/**
	 * The byte answered to the server once the envelope is read: Ok when it holds segments,
	 * Error when it could not be read.
	 */
	public byte buildAckCode(byte[] data, long sender, long recipient, MessageEnvelope envelope, boolean carbonCopy)
	{
		boolean readable = data != null && data.length > 2 && (data[0] == 0x00 || data[0] == 0x02) && data[1] > 0;
		return readable ? ResponseStatus.OK.getCode() : ResponseStatus.Error.getCode();
	}

	/**
	 * True when the peer asks for this user's picture and name (a MetaDataRequest segment).
	 */
	public boolean isRemovable(MessageEnvelope envelope)
	{
		return envelope.hasSegment(MessageType.MetaDataRequest.getCode());
	}

	public boolean isEmail(MessageEnvelope envelope)
	{
		return envelope.hasSegment(MessageType.EmailFrom.getCode());
	}

	/**
	 * Messages about the peer rather than to be shown: profile (MetaData), ringback media
	 * (ProgressMedia) and recalls.
	 */
	public boolean isClientEvent(MessageEnvelope envelope)
	{
		return envelope.hasSegment(MessageType.MetaData.getCode()) || envelope.hasSegment(MessageType.ProgressMedia.getCode())
				|| envelope.hasSegment(MessageType.RecallMessage.getCode());
	}

	/**
	 * Keeps the peer's friendly name, or deletes the recalled message. Pictures and ringback media
	 * were written when the message was made.
	 */
	public void handleClientEvent(ChatMessage message, PushData header)
	{
		if (message instanceof MetaDataMessage)
		{
			Session.saveFriendlyName(message.getNumber(), ((MetaDataMessage) message).getFriendlyName());
		}
		else if (message instanceof RecallMessageItem)
		{
			Session.deleteMessageByMessageId(((RecallMessageItem) message).getRecalledId());
		}
		Session.addRecentMessageId(header.getMessageId());
	}

	public boolean isTypingOrSeen(MessageEnvelope envelope)
	{
		return envelope.hasSegment(MessageType.TypingOrSeen.getCode());
	}

	public boolean isScreenshot(MessageEnvelope envelope)
	{
		return envelope.hasSegment(MessageType.Screenshot.getCode());
	}

	public boolean isGroupJoin(MessageEnvelope envelope)
	{
		return envelope.hasSegment(MessageType.NewJoiner.getCode());
	}

	/**
	 * Stores the "joined" line in the conversation it came from and returns it.
	 */
	public ChatThread handleGroupJoin(ChatMessage message, PushData header)
	{
		return save(message, message.getNumber(), header);
	}

	/**
	 * A voice mail to this user alone: the main (first) segment is VoiceMail and it is no group
	 * message.
	 */
	public boolean isVoicemail(MessageEnvelope envelope)
	{
		byte[] data = envelope.getData();
		return data != null && data.length > 2 && data[2] == MessageType.VoiceMail.getCode() && !isGroupMessage(envelope);
	}

	/**
	 * Stores the voice mail under number, counts it as a new voice mail of the conversation and
	 * returns it.
	 */
	public ChatThread handleVoicemail(ChatMessage message, String number, PushData header)
	{
		ChatThread thread = save(message, number, header);
		Session.updateVoicemailGroup(Session.getGroupId(number));
		return thread;
	}

	public boolean isGroupMembership(MessageEnvelope envelope)
	{
		return envelope.hasSegment(MessageType.GroupManagement.getCode());
	}

	/**
	 * A member list was already handed to the conversation screen; an invitation is stored so it
	 * can be accepted or rejected.
	 */
	public void handleGroupMembership(ChatMessage message, PushData header)
	{
		if (message instanceof GroupInviteMessage)
		{
			save(message, message.getNumber(), header);
		}
	}

	public boolean isGroupMessage(MessageEnvelope envelope)
	{
		return envelope.hasSegment(MessageType.GroupDetails.getCode());
	}

	public String getGroupId(MessageEnvelope envelope)
	{
		return groupField(envelope, 0);
	}

	public String getGroupName(MessageEnvelope envelope)
	{
		return groupField(envelope, 1);
	}

	/**
	 * The members' permissions "ext=permission,..." of a group event, or "".
	 */
	public String getPermissionsText(MessageEnvelope envelope)
	{
		return groupField(envelope, 3);
	}

	/**
	 * True for the event that creates the group.
	 */
	public boolean isNewGroup(MessageEnvelope envelope)
	{
		return groupField(envelope, 2).equals(GroupOperation.CreateGroup.getValue());
	}

	/**
	 * Hands the new group's members, from its permissions, to the conversation screen.
	 */
	public void applyNewGroup(MessageEnvelope envelope)
	{
		Map<Long, Integer> permissions = GroupOperation.parsePermissions(getPermissionsText(envelope));
		List<GroupMember> members = new ArrayList<GroupMember>(permissions.size());
		for (Map.Entry<Long, Integer> entry : permissions.entrySet())
		{
			int permission = entry.getValue();
			byte role = FeatureFlags.isGroupOwner(permission) ? MediaKind.OWNER
					: FeatureFlags.hasGroupRole(permission) ? MediaKind.ADMIN : MediaKind.DEFAULT;
			members.add(new GroupMember(String.valueOf(entry.getKey()), role));
		}
		MessagesActivity.updateGroupMembers(getGroupId(envelope), members);
	}

	/**
	 * The caller id the sender presented (its CallerId segment), or "".
	 */
	public String getPhoneKey(MessageEnvelope envelope)
	{
		ByteSegment segment = envelope.getSegment(MessageType.CallerId.getCode());
		if (segment == null || segment.getSize() < 8)
		{
			return "";
		}
		return String.valueOf(ByteBuffer.wrap(segment.getData()).order(ByteOrder.LITTLE_ENDIAN).getLong());
	}

	/**
	 * True when the sender asks for no read receipt: such a message is stored as read.
	 */
	public boolean isRead(MessageEnvelope envelope)
	{
		ByteSegment segment = envelope.getSegment(MessageType.Receipt.getCode());
		int flags = segment == null || segment.getSize() < 4 ? 0
				: ByteBuffer.wrap(segment.getData()).order(ByteOrder.LITTLE_ENDIAN).getInt();
		return (flags & ReceiptFlags.ReadReceipt.getValue()) == 0;
	}

	/**
	 * A message stored into the conversation open on screen counts as read. A stored advert also
	 * gets its row in the Adverts table.
	 */
	public void markSaved(ChatMessage message, long rowId)
	{
		if (rowId > 0 && message instanceof AdvertMessage)
		{
			Session.saveAdvert(rowId, (AdvertMessage) message);
		}
		String open = MessagesActivity.getUserext();
		if (rowId > 0 && MessagesActivity.isMessagingActive() && open != null
				&& Session.normalizePhoneNumber(open).replaceFirst("^0+", "").equals(message.getNumber()))
		{
			Session.setMessageNew(rowId, false);
		}
	}

	private String groupField(MessageEnvelope envelope, int index)
	{
		ByteSegment segment = envelope.getSegment(MessageType.GroupDetails.getCode());
		if (segment == null)
		{
			return "";
		}
		String[] fields = new String(segment.getData(), Charset.forName("UTF-8")).split(";");
		return index < fields.length ? fields[index] : "";
	}

	/**
	 * Stores a received message as a row of the conversation number and returns it.
	 */
	private ChatThread save(ChatMessage message, String number, PushData header)
	{
		String date = DateFormatter.format(header.getCalendar());
		DirectMessage thread = new DirectMessage(number, 0, message.toString(), message.getType(), date, 0, true,
				message.getFrom(), "", header.getMessageId(), header.getHeaderId(), false, null, message.getExpiry());
		Session.saveDirectMessage(thread, Session.isConversationPrivate(number));
		Session.updateChatLatestDate(Session.getChatIdByNumber(number), date);
		Session.updateGreatestHeaderId(header.getHeaderId());
		return thread;
	}
}
