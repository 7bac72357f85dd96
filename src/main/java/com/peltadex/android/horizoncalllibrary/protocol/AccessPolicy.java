package com.peltadex.android.horizoncalllibrary.protocol;

/**
 * The message types an account may use, as a bit mask from the account string: bit n allows
 * type code n. The account's default mask, Long.MAX_VALUE, allows every code from 0 to 62. The
 * owning account is passed in but not consulted.
 */
public class AccessPolicy {
	private final long allowedTypes;

	public AccessPolicy(UserAccount account, long allowedTypes) {
		this.allowedTypes = allowedTypes;
	}

	/**
	 * Codes outside 0 to 63 are never allowed.
	 */
	public boolean allows(int typeCode) {
		return typeCode >= 0 && typeCode < 64 && (allowedTypes & (1L << typeCode)) != 0;
	}
}
