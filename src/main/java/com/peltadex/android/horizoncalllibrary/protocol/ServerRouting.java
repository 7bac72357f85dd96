/*
 * Represents a routing message from the server, either decoded from its bytes or built locally
 * from a routing type, source terminal id, conversation id, number dialled and TCP port. Both
 * constructors settle an IP address. Decoding takes it from the address field or resolves the
 * terminal id found there, while the local constructor resolves the given terminal id. Resolution
 * joins the terminal id with HostResolver.domainSuffix and passes HostResolver's result to
 * InetAddress.getByName. Generic data text arrives later through setGenericData, which stores it
 * and passes it to the inherited parseGenericData, and equals and hashCode cover the same eleven
 * fields.
 */
package com.peltadex.android.horizoncalllibrary.protocol;

import com.peltadex.android.horizoncalllibrary.messages.GenericDataParser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
A routing message sent from the server.
Message Bytes
6 bytes: mini header
8 bytes: user id
19 bytes: address, either an ip address (first byte 4) or
            a length-prefixed terminal id
8 bytes: conversation id
8 bytes: number dialled
2 bytes: tcp port
2 bytes: generic data size
*/
public class ServerRouting extends GenericDataParser
{
    private static final String TAG = ServerRouting.class.getName();

    private final long conversationId;
    private final long numberDialled;
    private final short tcpPort;
    private final byte routingType;
    private String terminalId;
    private final short genericDataSize;
    private String genericData;
   private final MiniHeader miniHeader;

    private final long userId;
    /**
     * Filled only by the decoding constructor; the local constructor leaves it as six zero bytes,
     * which still take part in equals.
     */
    private final byte[] miniHeaderBytes = new byte[6];
    private InetAddress ipAddress;

    /**
     * User id and generic data size are 0, generic data stays null until set, and the mini header
     * comes from the routing type alone. A failed resolution is logged and leaves ipAddress null
     * while terminalId keeps the given value.
     */
    public ServerRouting(final byte routingType,
                         final String sourceTerminalId,
                         final long conversationId,
                         final long numberDialled,
                         final short tcpPort)
    {
        this.userId = 0;
        miniHeader = new MiniHeader(routingType);
        genericDataSize = 0;
        this.conversationId = conversationId;
        this.numberDialled = numberDialled;
        this.tcpPort = tcpPort;
        this.routingType = routingType;
        this.terminalId = sourceTerminalId;
        try
        {
            this.ipAddress =
                   InetAddress.getByName(
                           com.peltadex.android.horizoncalllibrary.node.HostResolver.resolve(
                                   this.terminalId+
                                        com.peltadex.android.horizoncalllibrary.node.HostResolver.domainSuffix));
        }
        catch ( final Exception exception )
        {
            com.peltadex.android.horizoncalllibrary.Session.logDebug(TAG, "Error while converting terminal id of reserve request");
        }
    }

    /**
     * Reads 53 bytes little-endian in the layout described above; a shorter array throws
     * BufferUnderflowException. The routing type is taken from the decoded mini header's
     * instruction.
     */
    public ServerRouting(final byte[] header)
    {
        final ByteBuffer bb = ByteBuffer.wrap(header);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.get(miniHeaderBytes);
        miniHeader = new MiniHeader (miniHeaderBytes);
        this.userId = bb.getLong();

        final byte[] id=new byte[19];
        bb.get(id);
        // A first byte of 4 means bytes 1 to 4 are an IPv4 address, and terminalId becomes "". A
        // first byte above 6 is taken as the terminal id's length. Any other first byte (0 to 3,
        // 5, 6 or negative) matches neither branch, leaving terminalId and ipAddress null.
        if (id[0]==4)
        {
            try
            {
                ipAddress = InetAddress.getByAddress(Arrays.copyOfRange(id, 1, 5));
            }
            catch (final UnknownHostException exception)
            {
                com.peltadex.android.horizoncalllibrary.Session.logDebug(TAG, "Error getting inet address from ip bytes");
                ipAddress = null;
            }
            terminalId="";
        }
        else
        if (id[0] > 6)
        {
            try
            {
                final byte[] terminalIdBytes;
                // Example: a first byte of 9 copies bytes 1 to 9 into a 9-character id. A length
                // above 18 runs past the 19-byte field, so arraycopy throws, the catch logs it,
                // and terminalId and ipAddress both stay null.
                terminalIdBytes = new byte[id[0]];
                System.arraycopy(id, 1, terminalIdBytes, 0, id[0]);

                this.terminalId = new String(terminalIdBytes, "UTF-8");
                this.ipAddress =
                        InetAddress.getByName(
                                com.peltadex.android.horizoncalllibrary.node.HostResolver.resolve(
                                        this.terminalId +
                                        com.peltadex.android.horizoncalllibrary.node.HostResolver.domainSuffix));
            }
            catch ( final Exception exception )
            {
                com.peltadex.android.horizoncalllibrary.Session.logDebug(TAG,"Error while converting terminal id of reserve request");
            }
        }
        this.conversationId = bb.getLong();
        com.peltadex.android.horizoncalllibrary.Session.logDebug(TAG, "conversationId: " + this.conversationId);
        this.numberDialled = bb.getLong();
        // The port is read as a signed short, so ports above 32767 come back negative.
        this.tcpPort = bb.getShort();
        this.genericDataSize = bb.getShort();
        routingType = miniHeader.instruction;
    }

    public String getTerminalId()
    {
        return this.terminalId;
    }

    /**
     * The one-argument form always passes promptRemote as true.
     */
    public void setGenericData (final String genericData)
    {
        this.genericData = genericData;
        setGenericData(this.genericData, true);
    }

    public void setGenericData (final String genericData, final boolean promptRemote)
    {
        this.genericData = genericData;
        parseGenericData(this.genericData, promptRemote);
    }

    public short getGenericDataSize()
    {
        return genericDataSize;
    }

    public long getNumberDialled()
    {
        return this.numberDialled;
    }

    public long getUserId()
    {
        return this.userId;
    }

    public InetAddress getIpAddress()
    {
        return ipAddress;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ServerRouting that = (ServerRouting) o;

        if (conversationId != that.conversationId) return false;
        if (genericData != null ? !genericData.equals(that.genericData) : that.genericData != null) return false;
        if (genericDataSize != that.genericDataSize) return false;
        if (ipAddress != null ? !ipAddress.equals(that.ipAddress) : that.ipAddress != null) return false;
        if (miniHeader != null ? !miniHeader.equals(that.miniHeader) : that.miniHeader != null) return false;
        if (!Arrays.equals(miniHeaderBytes, that.miniHeaderBytes)) return false;
        if (numberDialled != that.numberDialled) return false;
        if (routingType != that.routingType) return false;
        if (tcpPort != that.tcpPort) return false;
        if (terminalId != null ? !terminalId.equals(that.terminalId) : that.terminalId != null) return false;
        if (userId != that.userId) return false;

        return true;
    }

    public long getConversationId()
    {
        return this.conversationId;
    }

    public byte getRoutingType()
    {
        return this.routingType;
    }

    public short getTcpPort()
    {
        return this.tcpPort;
    }

    @Override
    public int hashCode()
    {
        // Starts at 1 and folds each long as its high and low halves XORed, over the same fields
        // that equals compares.
        int result = 1;
        result = 31 * result + (int) (conversationId ^ (conversationId >>> 32));
        result = 31 * result + (genericData != null ? genericData.hashCode() : 0);
        result = 31 * result + (int) genericDataSize;
        result = 31 * result + (ipAddress != null ? ipAddress.hashCode() : 0);
        result = 31 * result + (miniHeader != null ? miniHeader.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(miniHeaderBytes);
        result = 31 * result + (int) (numberDialled ^ (numberDialled >>> 32));
        result = 31 * result + (int) routingType;
        result = 31 * result + (int) tcpPort;
        result = 31 * result + (terminalId != null ? terminalId.hashCode() : 0);
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "ServerRouting [" +
                "numberDialled=" + numberDialled +
                ", miniHeaderBytes=" + Arrays.toString(miniHeaderBytes) +
                ", miniHeader=" + miniHeader +
                ", userId=" + userId +
                ", ipAddress=" + ipAddress +
                ", conversationId=" + conversationId +
                ", routingType=" + routingType +
                ", tcpPort=" + tcpPort +
                ", terminalId=" + terminalId +
                ", genericDataSize=" + genericDataSize +
                ", genericData=" + genericData +
                "]";
    }
}
