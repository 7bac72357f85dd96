package com.peltadex.android.horizoncalllibrary.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Class MiniHeader
 * Class used by the protocol to represent the header of an incoming or outgoing message
 */
public class MiniHeader 
{
	
	/** The header length. */
	static public int HEADER_LENGTH = 4 + 1 + 1;
	
	/** The data. */
	public byte data[] = new byte[HEADER_LENGTH];
	
	/** The instruction. */
	public byte instruction;
	
	/**
	 * Instantiates a new mini header. Used to create a header for outgoing message
	 *
	 * @param instruction the instruction in Protocol Types
	 */
	public MiniHeader(int instruction)
	{
		ByteBuffer headerBuffer = ByteBuffer.wrap(data);
		headerBuffer.order(ByteOrder.LITTLE_ENDIAN);

		long key = 2660146828L;

		byte[] numArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Long.valueOf(key).intValue()).array();
		headerBuffer.put(numArray[0]);
		headerBuffer.put(numArray[1]);
		headerBuffer.put(numArray[2]);
		headerBuffer.put(numArray[3]);

		headerBuffer.put((byte)4);
		headerBuffer.put((byte)instruction);
		this.instruction = (byte)instruction;
	}
	
	/**
	 * Instantiates a new mini header.  Used to create a header for an incoming message
	 *
	 * @param data the header of incoming data
	 */
	public MiniHeader(byte data[])
	{
		this.data = data;
		this.instruction = this.data[5];
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MiniHeader other = (MiniHeader) obj;
		if (!Arrays.equals(data, other.data))
			return false;
		if (instruction != other.instruction)
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(data);
		result = prime * result + instruction;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "MiniHeader [data=" + Arrays.toString(data) + ", instruction="
				+ instruction + "]";
	}
	
	
}
