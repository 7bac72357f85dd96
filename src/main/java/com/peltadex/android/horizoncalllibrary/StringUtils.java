package com.peltadex.android.horizoncalllibrary;

public class StringUtils
{
	/**
	 * Return true if the supplied string is null or an empty string.
	 * @param str the string to test
     * @return boolean true if the string is null or empty else false
	 */
	public static final boolean isEmpty(String str)
	{
		// Whitespace-only strings are not empty here; isBlank covers those.
		return ( str == null ? true : str.equals("") );
	}

    /**
     * Return true if the supplied object is not empty.
     *
     * @param str the string to test
     * @return boolean true if the supplied string is not empty else false.
     */
    public static final boolean isNotEmpty(String str)
    {
        // Same result as !isEmpty, tested through length instead.
        return (str == null || str.length() <= 0 ? false : true);
    }

    /**
     * Return true if the supplied string is not blank else false.
     * @param str the string to test
     * @return true if the supplied string is not blank
     */
    public static final boolean isNotBlank(String str) {
        // trim() strips every char up to a space, so tabs and newlines alone also count as blank.
        return (str == null || str.trim().length() <= 0 ? false : true);
    }
    /**
     * Checks if a String is whitespace, empty ("") or null.
     *
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     */
    public static final boolean isBlank(String str)
    {
        return (isEmpty(str) ? true : str.trim().length() == 0 );
    }
}
