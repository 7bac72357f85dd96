/*
 * Decodes a push acknowledgement from a little-endian byte array, then parses its JSON generic
 * data through the inherited parser, which updates shared Session and CallRouter state. The
 * constructor reads only the fixed fields, including the declared generic data length. The text
 * itself arrives later through setGenericData, which parses it and then turns the date the parser
 * left in Session.lastPhone into the calendar that getCalendar returns. Until setGenericData or
 * parseDate runs, getCalendar returns null.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

public class PushAck extends GenericDataParser {

    protected final com.peltadex.android.horizoncalllibrary.protocol.MiniHeader miniHeader;
    protected final long senderUserExt;
    protected final long headerId;
    protected final long messageId;
    protected final long recipientUserExt;
    protected final int recipientNodeId;
    protected final short genericDataSize;
    protected String genericData;
    
    

    /**
     * Reads 44 bytes: a 6-byte mini header, four 8-byte ids, a 4-byte node id and a 2-byte size. A
     * shorter array throws BufferUnderflowException, and any bytes after the first 44 are ignored.
     */
    public PushAck(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        byte miniHeaderBuf[] = new byte[6];
        buf.get(miniHeaderBuf);
        miniHeader = new com.peltadex.android.horizoncalllibrary.protocol.MiniHeader (miniHeaderBuf);
        senderUserExt = buf.getLong();
        headerId = buf.getLong();
        messageId = buf.getLong();
        recipientUserExt = buf.getLong();
        recipientNodeId = buf.getInt();
        genericDataSize = buf.getShort();
        genericData = "";
        // For null or blank generic data the parser returns without touching these fields.
        // Clearing them here means setGenericData then sees an empty date, and parseDate falls
        // back to the current time.
        Session.lastPhone = "";
        Session.invalidId = -1;
    }
    
    public short getGenericDataSize() {
        return genericDataSize;
    } 

    public void setGenericData(String genericData) {
        this.genericData = genericData;
        // hardCutoff is true here, so a creditBalance key in the data replaces the current
        // balance.
        applyGenericData(this.genericData, true);
        // This runs after parsing so it reads the date the parser just stored. When the key is
        // absent, that value is the empty string, which gives the current time.
        parseDate(Session.lastPhone);
    }

    public void applyGenericData(String genericData, boolean fatalOnBalance) {
        this.genericData = genericData;
        parseGenericData(this.genericData, fatalOnBalance);
    }

    public long getHeaderId() {
        return headerId;
    }

    private Calendar calendar;

    // date format: MMddHHmmss
    public void parseDate(String date) {
        // Only a 10-character string is parsed. Anything else, including null, gives the current
        // time, and a non-digit field throws NumberFormatException to the caller. Example:
        // "0315143005" is March 15, 14:30:05 in the current year, before the offset shift.
        if (StringUtils.isNotEmpty(date) && date.length() == 10) {
            int month = Integer.parseInt(date.substring(0, 2));
            int day = Integer.parseInt(date.substring(2, 4));
            int hour = Integer.parseInt(date.substring(4, 6));
            int minute = Integer.parseInt(date.substring(6, 8));
            int second = Integer.parseInt(date.substring(8, 10));
            calendar = Calendar.getInstance(TimeZone.getDefault());
            // Shift the hour by the local zone offset
            int tzHour = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (1000 * 3600);
            // The division truncates, so a +5:30 offset adds 5 hours. With +2:00, hour 23 becomes
            // 25 and the lenient calendar rolls it to 01 the next day.
            hour += tzHour;
            // Calendar months start at zero, hence month-1. The year is taken from the current
            // date.
            calendar.set(calendar.get(Calendar.YEAR), month-1, day, hour, minute, second);
            calendar.setTimeZone(TimeZone.getDefault());
        } else {
            calendar = Calendar.getInstance();
        }
    }

	public long getMessageId() {
		return messageId;
	}

    public long getRecipientUserExt() {
        return recipientUserExt;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Compares every decoded field and the generic data text but not the calendar. hashCode uses
     * the same fields, so equal objects share a hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PushAck other = (PushAck) obj;
        if (genericData == null) {
            if (other.genericData != null) {
                return false;
            }
        } else if (!genericData.equals(other.genericData)) {
            return false;
        }
        if (genericDataSize != other.genericDataSize) {
            return false;
        }
        if (headerId != other.headerId) {
            return false;
        }
        if (messageId != other.messageId) {
            return false;
        }
        if (miniHeader == null) {
            if (other.miniHeader != null) {
                return false;
            }
        } else if (!miniHeader.equals(other.miniHeader)) {
            return false;
        }
        if (recipientNodeId != other.recipientNodeId) {
            return false;
        }
        if (recipientUserExt != other.recipientUserExt) {
            return false;
        }
        if (senderUserExt != other.senderUserExt) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((genericData == null) ? 0 : genericData.hashCode());
        result = prime * result + genericDataSize;
        result = prime * result + (int) (headerId ^ (headerId >>> 32));
        result = prime * result + (int) (messageId ^ (messageId >>> 32));
        result = prime * result + ((miniHeader == null) ? 0 : miniHeader.hashCode());
        result = prime * result + recipientNodeId;
        result = prime * result + (int) (recipientUserExt ^ (recipientUserExt >>> 32));
        result = prime * result + (int) (senderUserExt ^ (senderUserExt >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "PushAck [senderUserExt=" + senderUserExt + ", headerId=" + headerId + ", messageId="
                + messageId + ", recipientUserExt=" + recipientUserExt + ", recipientNodeId="
                + recipientNodeId + ", genericDataSize=" + genericDataSize + ", genericData="
                + genericData + ", miniHeader=" + miniHeader + "]";
    }
}
