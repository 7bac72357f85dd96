package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.IOException;

/**
 * A segment whose data is a file (picture, video, sound or any file). The message built from it
 * writes the file and stores its path.
 */
public class MediaSegment extends DecodedMessage
{
	protected final boolean outgoing;

	protected MediaSegment(byte type, byte[] data, boolean outgoing)
	{
		super(type, data);
		this.outgoing = outgoing;
	}

	public boolean isOutgoing()
	{
		return outgoing;
	}

	/**
	 * Writes the data to dir/name and returns that path. dir ends with "/".
	 */
	public String save(String dir, String name) throws IOException
	{
		Constants.saveFile(dir, name, payload);
		return dir + name;
	}
}
