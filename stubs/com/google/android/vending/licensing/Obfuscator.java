// Stand-in for the Google Play Licensing library (LVL, com.google.android.vending.licensing).
package com.google.android.vending.licensing;

/** Hides stored licence values from casual reading. */
public interface Obfuscator
{
	String obfuscate(String original, String key);

	String unobfuscate(String obfuscated, String key);
}
