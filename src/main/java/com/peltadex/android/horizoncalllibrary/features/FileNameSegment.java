package com.peltadex.android.horizoncalllibrary.features;

/**
 * The name of the file sent in the Binary segment.
 */
public class FileNameSegment extends FileSegment
{
	public FileNameSegment(byte[] data)
	{
		super(MessageType.FileName.getCode(), data);
	}
}
