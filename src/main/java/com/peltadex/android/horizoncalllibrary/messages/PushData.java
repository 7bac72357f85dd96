/*
 * Decodes a push data message from a little-endian byte array and then parses its JSON generic
 * data into shared Session and CallRouter state through the inherited parser. The constructor
 * reads the fixed fields. setGenericData later parses the text and builds the calendar from the
 * date the parser stored in Session.lastPhone. The timestamp is a separate value that callers set
 * and read back and that no other method here uses. getCalendar returns null until setGenericData
 * or parseDate has run.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

public class PushData extends GenericDataParser {

    protected final com.peltadex.android.horizoncalllibrary.protocol.MiniHeader miniHeader;
    protected final long recipientUserExt;
    protected final long senderUserExt;
    protected final long headerId;
    protected final long messageId;
    protected final long cdrToken;
    protected final int senderNodeId;
    protected final int fileSize;
    protected final short genericDataSize;
    private String genericData;
    private long timeStamp;
    

    /**
     * Reads 56 bytes: a 6-byte mini header, five 8-byte ids, two 4-byte ints and a 2-byte size. A
     * shorter array throws BufferUnderflowException.
     */
    public PushData(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        byte miniHeaderBuf[] = new byte[6];
        buf.get(miniHeaderBuf);
        miniHeader = new com.peltadex.android.horizoncalllibrary.protocol.MiniHeader(miniHeaderBuf);
        recipientUserExt = buf.getLong();
        senderUserExt = buf.getLong();
        headerId = buf.getLong();
        messageId = buf.getLong();
        cdrToken = buf.getLong();
        senderNodeId = buf.getInt();
        fileSize = buf.getInt();
        genericDataSize = buf.getShort();
        // Session.lastPhone is not cleared here. For null or blank generic data it is left as it
        // was, so setGenericData does not pass it to parseDate in that case.
        genericData = "";
    }

    /**
     * Returns the size of the generic data in bytes.
     * @return  the size of the generic data in bytes.
     */
    public short getGenericDataSize() {
        return genericDataSize;
    }
    
    public void setTimeStamp (long ts) {
        timeStamp = ts;
    }

    public void setGenericData(String genericData) {
        this.genericData = genericData;
        // hardCutoff is true, so a creditBalance key in the data replaces the current balance.
        applyGenericData(this.genericData, true);
        // For null or blank text the parser changed nothing, so null is passed and parseDate uses
        // the current time instead of an older Session.lastPhone. Otherwise the date just stored
        // is used, or the empty string the parser writes when the key is missing, which also gives
        // the current time.
        parseDate(genericData != null && !genericData.trim().isEmpty() ? Session.lastPhone : null);
    }

    /**
     * Passing false updates the other settings while keeping the current credit balance.
     */
    public void applyGenericData(String genericData, boolean fatalOnBalance) {
        this.genericData = genericData;
        parseGenericData(this.genericData, fatalOnBalance);
    }

    /**
     * Returns the instruction byte of the mini header decoded in the constructor.
     */
    public byte getInstruction() {
        return miniHeader.instruction;
    }

    private Calendar calendar;

    // date format: MMddHHmmss
    public void parseDate(String date) {
        // A 10-character MMddHHmmss string is parsed, and anything else yields the current time.
        // Non-digits throw NumberFormatException. Example: "1231235959" with a +1:00 offset gives
        // hour 24, which the lenient calendar rolls to January 1, 00:59:59, of the next year.
        if (StringUtils.isNotEmpty(date) && date.length() == 10) {
            int month = Integer.parseInt(date.substring(0, 2));
            int day = Integer.parseInt(date.substring(2, 4));
            int hour = Integer.parseInt(date.substring(4, 6));
            int minute = Integer.parseInt(date.substring(6, 8));
            int second = Integer.parseInt(date.substring(8, 10));
            calendar = Calendar.getInstance(TimeZone.getDefault());
            // Shift the hour by the local zone offset
            int tzHour = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (1000 * 3600);
            // Integer division drops part-hour offsets, so +5:30 shifts the hour by only 5.
            hour += tzHour;
            // The month is zero-based in Calendar, and the year comes from the current date.
            calendar.set(calendar.get(Calendar.YEAR), month-1, day, hour, minute, second);
            calendar.setTimeZone(TimeZone.getDefault());
        } else {
            calendar = Calendar.getInstance();
        }
    }

    public long getRecipientUserExt() {
        return recipientUserExt;
    }

    public long getSenderUserExt() {
        return senderUserExt;
    }

    public long getHeaderId() {
        return headerId;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getCdrToken() {
        return cdrToken;
    }

    public int getSenderNodeId() {
        return senderNodeId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public Calendar getCalendar() {
        return calendar;
    }
    
    public long getTimeStamp () {
        return timeStamp;
    }

    /**
     * Compares every decoded field and the generic data but leaves out timeStamp and calendar.
     * hashCode uses the same fields, so equal objects share a hash.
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
        PushData other = (PushData) obj;
        if (cdrToken != other.cdrToken) {
            return false;
        }
        if (fileSize != other.fileSize) {
            return false;
        }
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
        if (recipientUserExt != other.recipientUserExt) {
            return false;
        }
        if (senderNodeId != other.senderNodeId) {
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
        result = prime * result + (int) (cdrToken ^ (cdrToken >>> 32));
        result = prime * result + fileSize;
        result = prime * result + ((genericData == null) ? 0 : genericData.hashCode());
        result = prime * result + genericDataSize;
        result = prime * result + (int) (headerId ^ (headerId >>> 32));
        result = prime * result + (int) (messageId ^ (messageId >>> 32));
        result = prime * result + ((miniHeader == null) ? 0 : miniHeader.hashCode());
        result = prime * result + (int) (recipientUserExt ^ (recipientUserExt >>> 32));
        result = prime * result + senderNodeId;
        result = prime * result + (int) (senderUserExt ^ (senderUserExt >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "PushData_v2 [miniHeader=" + miniHeader + ", recipientUserExt=" + recipientUserExt
                + ", senderUserExt=" + senderUserExt + ", headerId=" + headerId + ", messageId="
                + messageId + ", cdrToken=" + cdrToken + ", senderNodeId=" + senderNodeId
                + ", fileSize=" + fileSize + ", genericDataSize=" + genericDataSize
                + ", genericData=" + genericData + "]";
    }
}
