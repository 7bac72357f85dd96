package com.peltadex.android.horizoncalllibrary.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;

public class Packet
{
    private static final String TAG = Packet.class.getName();

    public MiniHeader headerPrefix;
    public byte[] terminalId = new byte[10];
    public long billingId;
    public long userExt;
    private byte[] header;

    protected static byte EMPTY_BYTE = 0;
    protected static byte[][] EMPTY_BYTE_ARRAYS = new byte[EMPTY_BYTE][EMPTY_BYTE];

    public Packet(final byte[] password,
                  final Instruction instruction,
                  final long conversationId,
                  final byte[] body,
                  final boolean reroutable)
    {
        this(password, instruction, conversationId, 0, EMPTY_BYTE, EMPTY_BYTE_ARRAYS, body, reroutable);
    }

    public Packet(final byte[] password,
                  final Instruction instruction,
                  final long conversationId,
                  final int sequenceNumber,
                  final byte itemCount, // may be 0
                  final byte[][] generic,
                  final byte[] body,
                  final boolean reroutable)
    {
        // Prepare the instruction with the rerouted flag if necessary.
        int instructionCode;
        if (reroutable)
        {
            instructionCode = instruction.getCode() | Instruction.ReroutedFlag.getCode();
        }
        else
        {
            instructionCode = instruction.getCode();
        }

        // Build the data header portion of the description
        final short[] dataSizeHeaderLengths = computeLengths(generic, itemCount);
        int dataSize = 0;
        for (int index=0; index<dataSizeHeaderLengths.length; index++)
        {
            dataSize += dataSizeHeaderLengths[index];
        }
        // 55 bytes of fixed header fields plus the 20-byte signature
        short packetSize = (short)(dataSize + 55 + 20);
        if (itemCount > 0)
        {
             // If we have data lengths, then account for their encoding in the header.
            packetSize += (short)(dataSizeHeaderLengths.length * 2);
        }

        // Account for the body of the packet.
        packetSize += body.length;

        // Build the actual packet
        this.headerPrefix = new MiniHeader(packetSize);
        // the packet plus the mini header in front of it
        setHeader( new byte[packetSize + 12]);
        final ByteBuffer bb = ByteBuffer.wrap(this.getHeader());
        bb.order(ByteOrder.LITTLE_ENDIAN);

        final long userExt = com.peltadex.android.horizoncalllibrary.SettingsStore.getLong(
                com.peltadex.android.horizoncalllibrary.Setting.UserExt);

        final String terminalId = com.peltadex.android.horizoncalllibrary.SettingsStore.getString(
                com.peltadex.android.horizoncalllibrary.Setting.TerminalID);

        final long billingId = com.peltadex.android.horizoncalllibrary.SettingsStore.getLong(
                com.peltadex.android.horizoncalllibrary.Setting.BillingID);

        this.terminalId = terminalId.getBytes();
        this.billingId = billingId;
        this.userExt = userExt;
        final float latitude = com.peltadex.android.horizoncalllibrary.SettingsStore.getFloat(
                com.peltadex.android.horizoncalllibrary.Setting.GPSLatitude);
        final float longitude = com.peltadex.android.horizoncalllibrary.SettingsStore.getFloat(
                com.peltadex.android.horizoncalllibrary.Setting.GPSLongitude);

        bb.put(this.headerPrefix.data);
        bb.putInt(instructionCode);
        // Set up header.
        bb.put(this.terminalId); // 10 bytes
        bb.putLong(this.billingId);
        bb.putLong(this.userExt);
        bb.putFloat(longitude);
        bb.putFloat(latitude);
        bb.putShort((short)1);
        bb.putShort((short)1);
        bb.putLong(conversationId);
        bb.putInt(sequenceNumber);
        bb.put(itemCount);

        int currentIndex; // used to index into the header buffer.

        if (itemCount > 0)
        {
            // Ok, we should have data, so we need to encode the actual data buffer lengths.
            for (currentIndex=0; currentIndex<itemCount; currentIndex++)
            {
                bb.putShort(dataSizeHeaderLengths[currentIndex]); // write current data size.
                // now write the data per field
                if (dataSizeHeaderLengths[currentIndex] > 0)
                {
                    final ByteCipher cipher = new ByteCipher();
                    bb.put(cipher.encode(generic[currentIndex]));
                }
            }
        }

        if (body.length > 0)
        {
            // Write out the body
            bb.put(body);
        }

        // The packet is complete, now, it has to receive the signature.
        // Everything except the trailing 20-byte signature is signed.
        final int messageHeaderLength = packetSize + 12 - 20;
        final byte[] messageHeader = new byte[messageHeaderLength];
        for (int index=0; index<messageHeaderLength; index++)
        {
            messageHeader[index] = this.getHeader()[index];
        }

        // Append the signature over the data written so far
        try
        {
           bb.put(this.encrypt(password, messageHeader));
        }
        catch (final NoSuchAlgorithmException exception)
        {
            com.peltadex.android.horizoncalllibrary.Session.logError(TAG,"No Algo?", exception);
        }
    }

    private short[] computeLengths(final byte[][] data, final int itemCount)
    {
        final short[] result = new short[itemCount];
        for (int currentIndex=0; currentIndex<itemCount; currentIndex++)
        {
            result[currentIndex] = (data[currentIndex] == null ? 0 :(short)data[currentIndex].length);
        }
        return result;
    }

    public void setHeader(final byte[] header)
    {
        this.header = header;
    }
    public byte[] getHeader()
    {
        return header;
    }

    protected byte[] encrypt(final byte[] password, final byte[] data)
    throws NoSuchAlgorithmException
    {
        return com.peltadex.android.horizoncalllibrary.protocol.DigestHelper.digestCombined(
                data,
                password,
                com.peltadex.android.horizoncalllibrary.SettingsStore.getLong(com.peltadex.android.horizoncalllibrary.Setting.TerminalPin1),
                com.peltadex.android.horizoncalllibrary.SettingsStore.getLong(com.peltadex.android.horizoncalllibrary.Setting.TerminalPin2),
                com.peltadex.android.horizoncalllibrary.SettingsStore.getLong(com.peltadex.android.horizoncalllibrary.Setting.TerminalPin3),
                com.peltadex.android.horizoncalllibrary.SettingsStore.getLong(com.peltadex.android.horizoncalllibrary.Setting.UserPIN));
    }


}
