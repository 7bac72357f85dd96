package com.peltadex.android.horizoncalllibrary.features;

/**
 * A text segment that names a file.
 */
public class FileSegment extends TextSegment
{
	protected FileSegment(byte type, byte[] data)
	{
		super(type, data);
	}
}
