package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.NamedDate;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.encryption.EncryptionKeyRequester;

import java.util.List;

/**
 * Decrypts the Encrypted segment of a secure-chat message (AES/CBC) with the keys stored for the
 * peer, giving the inner envelope's bytes.
 */
public class AttachmentDecoder
{
	private final String number;
	private final byte[] data;

	public AttachmentDecoder(String number, byte[] data)
	{
		this.number = number;
		this.data = data;
	}

	/**
	 * Tries the peer's keys newest first (they are stored under "00" + number). Returns null when
	 * no key is stored or none decrypts the data.
	 */
	public byte[] decode()
	{
		List<?> keys = Session.getCallLog(number.startsWith("00") ? number : "00" + number);
		if (keys == null || data == null)
		{
			return null;
		}
		for (int i = keys.size() - 1; i >= 0; i--)
		{
			String key = ((NamedDate) keys.get(i)).getName();
			if (key == null || key.length() < 16)
			{
				continue;
			}
			try
			{
				return EncryptionKeyRequester.decryptAes(data, key.getBytes("UTF-8"));
			}
			catch (Exception e)
			{
				// a wrong key fails the padding check: try the next one
			}
		}
		return null;
	}
}
