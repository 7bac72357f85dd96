package com.peltadex.android.horizoncalllibrary.features;

/**
 * Any file, named by the FileName segment of the same envelope.
 */
public class BinarySegment extends MediaSegment
{
	private final String fileName;

	public BinarySegment(byte[] data, String fileName, boolean outgoing)
	{
		super(MessageType.Binary.getCode(), data, outgoing);
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}
}
