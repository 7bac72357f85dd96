/*
 * Decodes a fixed-layout conference-join message from a byte array and holds its fields, plus
 * generic data text supplied afterwards. The constructor reads the header in order. The generic
 * data is not in that array, so a caller reads getGenericDataSize to learn how much follows and
 * then passes the text to setGenericData. That method stores the text and hands it to the
 * inherited parseGenericData. equals and hashCode cover every field, generic data included, so two
 * instances compare equal only after receiving the same text.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ClientJoinConference extends GenericDataParser
{
    protected final com.peltadex.android.horizoncalllibrary.protocol.MiniHeader miniHeader;
    protected final long callerUserExt;
    protected final long conversationId;
    protected final float coeff;
    protected final long conferenceNumber;
    protected final long numberDialled;
    protected final short genericDataSize;
    private String genericData;


    /**
     * Reads 44 bytes little-endian: a 6-byte mini header; the caller, conversation id, conference
     * number and number dialled at 8 bytes each; a 4-byte float coefficient; and a 2-byte generic
     * data size. A shorter array throws BufferUnderflowException.
     */
    public ClientJoinConference(final byte[] header)
    {
        final ByteBuffer bb = ByteBuffer.wrap(header);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        final byte[] miniHeaderBytes = new byte[6];
        bb.get(miniHeaderBytes);
        miniHeader = new com.peltadex.android.horizoncalllibrary.protocol.MiniHeader(miniHeaderBytes);
        this.callerUserExt = bb.getLong();
        this.conversationId = bb.getLong();
        this.coeff = bb.getFloat();
        this.conferenceNumber = bb.getLong();
        this.numberDialled = bb.getLong();
        this.genericDataSize = bb.getShort();
        // Starts as empty text rather than null until setGenericData is called.
        genericData = "";
    }

    public short getGenericDataSize()
    {
        return genericDataSize;
    }

    /**
     * The one-argument form always passes promptRemote as true.
     */
    public void setGenericData(final String genericData)
    {
        this.genericData = genericData;
        setGenericData(this.genericData, true);
    }

    public void setGenericData(final String genericData, final boolean promptRemote)
    {
        this.genericData = genericData;
        parseGenericData(this.genericData, promptRemote);
    }

    public long getCallerUserExt()
    {
        return this.callerUserExt;
    }
    public long getConversationId()
    {
        return this.conversationId;
    }
    public float getCoeff()
    {
        return this.coeff;
    }
    public long getConferenceNumber()
    {
        return this.conferenceNumber;
    }
    public long getNumberDialled()
    {
        return this.numberDialled;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ClientJoinConference that = (ClientJoinConference) o;

        if (callerUserExt != that.callerUserExt) return false;
        if (conversationId != that.conversationId) return false;
        if (Float.compare(that.coeff, coeff) != 0) return false;
        if (conferenceNumber != that.conferenceNumber) return false;
        if (numberDialled != that.numberDialled) return false;
        if (genericDataSize != that.genericDataSize) return false;
        if (miniHeader != null ? !miniHeader.equals(that.miniHeader) : that.miniHeader != null) return false;
        return !(genericData != null ? !genericData.equals(that.genericData) : that.genericData != null);

    }

    @Override
    public int hashCode()
    {
        int result = miniHeader != null ? miniHeader.hashCode() : 0;
        result = 31 * result + (int) (callerUserExt ^ (callerUserExt >>> 32));
        result = 31 * result + (int) (conversationId ^ (conversationId >>> 32));
        // +0.0f and -0.0f both hash to 0, which keeps hashCode consistent with equals, where
        // Float.compare tells them apart.
        result = 31 * result + (coeff != +0.0f ? Float.floatToIntBits(coeff) : 0);
        result = 31 * result + (int) (conferenceNumber ^ (conferenceNumber >>> 32));
        result = 31 * result + (int) (numberDialled ^ (numberDialled >>> 32));
        result = 31 * result + (int) genericDataSize;
        result = 31 * result + (genericData != null ? genericData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "ClientJoinConference{" +
                "miniHeader=" + miniHeader +
                ", callerUserExt=" + callerUserExt +
                ", conversationId=" + conversationId +
                ", coeff=" + coeff +
                ", conferenceNumber=" + conferenceNumber +
                ", numberDialled=" + numberDialled +
                ", genericDataSize=" + genericDataSize +
                ", genericData='" + genericData + '\'' +
                '}';
    }
}
