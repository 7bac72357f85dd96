package com.peltadex.android.horizoncalllibrary.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One segment of a message envelope: a type code (a MessageType code) and its data bytes. On the
 * wire it is type(1) | int32 LE length | data.
 */
public class DecodedMessage
{
	protected final byte type;
	protected byte[] payload;

	public DecodedMessage(byte type, byte[] data)
	{
		this.type = type;
		this.payload = data == null ? new byte[0] : data;
	}

	public byte getType()
	{
		return type;
	}

	public byte[] getData()
	{
		return payload;
	}

	/**
	 * The data as a little-endian buffer, for segments that hold numbers.
	 */
	protected ByteBuffer buffer()
	{
		return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
	}

	public int getSize()
	{
		return payload.length;
	}

	/**
	 * Short ASCII text form "type:length", joined by MessageEnvelope.toString into the first
	 * PutData item, whose buffer is sized by character count.
	 */
	public String getValue()
	{
		return type + ":" + payload.length;
	}

	/**
	 * A new file name from the current time, for example "IMG_20240131_174502_123.jpeg" for
	 * ".jpeg". The extension is given with its dot.
	 */
	public static String generateFileName(String ext)
	{
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ext;
	}
}
