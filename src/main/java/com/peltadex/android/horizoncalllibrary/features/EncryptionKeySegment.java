package com.peltadex.android.horizoncalllibrary.features;

/**
 * Announces the id of a secure-chat key. The key itself is then fetched from the key server.
 */
public class EncryptionKeySegment extends TextSegment
{
	public EncryptionKeySegment(byte[] data)
	{
		super(MessageType.EncryptionKey.getCode(), data);
	}

	public String getKeyId()
	{
		return toString();
	}
}
