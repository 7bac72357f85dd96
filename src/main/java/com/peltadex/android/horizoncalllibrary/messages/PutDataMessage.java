/*
 * Builds the encoded packet that sends a data message envelope to one recipient. The constructor
 * gathers a registration prefix from settings and charge data, builds four byte parts from the
 * envelope and the caller id, and hands them to Packet, keeping its header as the packet bytes. It
 * also encodes the envelope's raw data separately into encodedHeader. The second part depends on
 * which segment type the envelope carries.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PutDataMessage extends PacketBase {
	private static final String tag = PutDataMessage.class.getName();
    protected byte[] encodedHeader;
    
    public PutDataMessage(byte[] sessionKey, long uid, MessageEnvelope messageEnvelope, long senderId) {
        // The first segment must be a ByteSegment, or the cast throws. Its type is passed on as
        // the segment spec for the transient size lookup.
        byte[] intro = buildRegistrationData(senderId, new long[] {uid},
        		((ByteSegment)messageEnvelope.segments.get(0)).getType());
        
        // The envelope's JSON text becomes the first part.
        String jsonStr = messageEnvelope.toString();
        ByteBuffer buffer1 = ByteBuffer.allocate((short)jsonStr.length()).order(ByteOrder.LITTLE_ENDIAN);
        buffer1.put(jsonStr.getBytes());

        ByteSegment creditSegment = messageEnvelope.getSegment(MessageType.CreditTransfer.getCode());
        ByteSegment emailSegment  = messageEnvelope.getSegment(MessageType.EmailTo.getCode());
        byte[][] parts;
        
        String callerId = new NodeMessage().pickCallerId(uid);
        
        // A credit transfer segment takes precedence over an email segment. With neither, the
        // second part is empty, while the third part is empty in every case.
        if (creditSegment != null) {
        	ByteBuffer buffer = ByteBuffer.wrap(creditSegment.getData()).order(ByteOrder.LITTLE_ENDIAN);
        	// skip the leading long
        	buffer.getLong();
        	// The second part is the int after the skipped long, written as decimal text: an int
        	// of 250 becomes the three bytes of "250".
        	String smsStrEncoded = String.valueOf(buffer.getInt());
        	ByteBuffer buffer2 = ByteBuffer.allocate(smsStrEncoded.length()).order(ByteOrder.LITTLE_ENDIAN);
        	buffer2.put(smsStrEncoded.getBytes());
            parts = new byte[][] { 
            		buffer1.array(),
            		buffer2.array(),
            		"".getBytes(),
            		callerId.getBytes()
            };
        } else if (emailSegment != null) {
            parts = new byte[][] { 
            		buffer1.array(),
            		emailSegment.getData(),
            		"".getBytes(),
            		callerId.getBytes()
            };
        } else {
            parts = new byte[][] { 
            		buffer1.array(),
            		"".getBytes(),
            		"".getBytes(),
            		callerId.getBytes()
            };
        }

        // The envelope's getSize is passed as the size, with the registration prefix as the intro.
        Packet packet = new Packet(sessionKey, Instruction.PutDataMessage, uid, messageEnvelope.getSize(),
    			(byte) 4, parts, intro, false);
        data = packet.getHeader();
        encodedHeader = new ByteCipher().encode(messageEnvelope.getData());
    }

    @Override
    public byte[] getData() {
        return data;
    }
    
    protected byte[] buildRegistrationData(long senderId, long[] optionalRecipientIds, byte segmentSpec) {
        String friendlyName = SettingsStore.getString(Setting.FriendlyName);
        // Names over 15 characters are cut to 11 characters plus " ...", 15 in all:
        // "ABCDEFGHIJKLMNOP" becomes "ABCDEFGHIJK ...".
        if (friendlyName.length() > 15) {
        	friendlyName = friendlyName.substring(0, 11) + " ...";
        }
        byte[] name = new byte[0];
        if (friendlyName.length() > 0) {
            try {
	            // Every Java platform must support UTF-8, so the catch is not expected to run. If
	            // it did, the name would stay empty.
	            name = friendlyName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
            	Session.logDebug(tag,"Error getting bytes from friendly name");
            }
        }
        // Layout: transient flag byte, 4-byte max transient size, name length byte, name bytes,
        // sender id, then 8 bytes per recipient. A 5-byte name and one recipient give 1+4+1+5+8+8
        // = 27 bytes.
        byte[] array = new byte[1 + 4 + 1 + name.length + 8 + (optionalRecipientIds.length * 8)];
        ByteBuffer buf = ByteBuffer.wrap(array);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        String enterpriseExteranlId = SettingsStore.getString(Setting.TransientSegments);
        int maxSizeTransient = 0;
        boolean transientAllowed = false;
        // Without the AllowTransientMessaging setting, the flag and size stay 0. With it, a
        // negative lookup result also gives 0 and flag 0, and any other value sets the flag to 1.
        if (SettingsStore.getBoolean(Setting.AllowTransientMessaging))
        {
        	maxSizeTransient = CallRouter.chargeCalculator.findPrefixValue(enterpriseExteranlId, segmentSpec);
        	if (maxSizeTransient < 0) {
        		maxSizeTransient = 0;
        		transientAllowed = false;
        	} else
        		transientAllowed = true;
        }
        
        buf.put((byte) (transientAllowed ? 1 : 0));

        buf.putInt(maxSizeTransient);
        buf.put((byte) name.length);
        buf.put(name);
        buf.putLong(senderId);
        for (int i = 0; i < optionalRecipientIds.length; i++) {
            buf.putLong(optionalRecipientIds[i]);
        }
        byte[] rv = buf.array();
    	String dataStr = DateFormatter.format(rv);
    	Session.logDebug(tag, "PutDataMessage registration data: " + dataStr);
        return rv;
    }

	public byte[] getEncodedHeader() {
		return encodedHeader;
	}


}
