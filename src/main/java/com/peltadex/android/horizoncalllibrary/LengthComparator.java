/*
 * Raw Comparator ordering Strings by length, shorter first. Equal lengths compare as 0, and a
 * non-String argument throws ClassCastException at the cast.
 */
package com.peltadex.android.horizoncalllibrary;

import java.util.Comparator;

final class LengthComparator implements Comparator
{
	public int compareLength(String lhs, String rhs)
	{
		if (lhs.length() == rhs.length())
			return 0;
		else if (lhs.length() > rhs.length())
			return 1;
		else
			return -1;
	}
	
	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareLength((String) lhs, (String) rhs);
	}
}
