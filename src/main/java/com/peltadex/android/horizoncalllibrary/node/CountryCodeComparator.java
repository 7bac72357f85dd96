package com.peltadex.android.horizoncalllibrary.node;

import java.util.Comparator;

/**
 * Orders dial prefixes longest first, so NodeMessage.pickCallerId matches the most specific
 * prefix of a number (e.g. 1242 before 1).
 */
class CountryCodeComparator implements Comparator<String>
{
	CountryCodeComparator(NodeMessage owner)
	{
	}

	@Override
	public int compare(String lhs, String rhs)
	{
		return rhs.length() - lhs.length();
	}
}
