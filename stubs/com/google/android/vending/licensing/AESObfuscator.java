// Stand-in for the Google Play Licensing library (LVL, com.google.android.vending.licensing).
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Obfuscator bound to a salt, the package name and a device id: a value written under one salt
 * reads back only under the same salt. The stand-in only encodes (Base64); the real one uses AES.
 */
public class AESObfuscator implements Obfuscator
{
	private final String prefix;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
		prefix = Base64.encodeToString(salt, Base64.NO_WRAP) + applicationId + deviceId;
	}

	@Override
	public String obfuscate(String original, String key)
	{
		if (original == null)
			return null;
		return Base64.encodeToString((prefix + key + original).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	@Override
	public String unobfuscate(String obfuscated, String key)
	{
		if (obfuscated == null)
			return null;
		String plain = new String(Base64.decode(obfuscated, Base64.NO_WRAP), StandardCharsets.UTF_8);
		if (!plain.startsWith(prefix + key))
			throw new IllegalArgumentException("Header not found (invalid data or key)");
		return plain.substring(prefix.length() + key.length());
	}
}
