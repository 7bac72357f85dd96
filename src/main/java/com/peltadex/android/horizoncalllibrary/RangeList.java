/*
 * Set of NumberRanges parsed from comma-separated text such as "1-5,10-20". contains reports
 * whether any range holds a value, and NONE stands for no valid range.
 */
package com.peltadex.android.horizoncalllibrary;

import java.util.ArrayList;
import java.util.List;

public class RangeList {
	
	public static final RangeList NONE = new RangeList (NumberRange.NONE);
	
	private final List ranges;
	
	private RangeList (NumberRange inRange) {
		this.ranges = new ArrayList();
		this.ranges.add(inRange);
	}
	
	private RangeList (List inList) {
		this.ranges = inList;
	}
	
	public static final RangeList parse(String str) {
		RangeList rangeList = RangeList.NONE;
		
		if (StringUtils.isEmpty(str)) {
			rangeList = RangeList.NONE;
		}
		else {
			// Bad parts are dropped rather than failing the whole string: "1-5,x,10-20" keeps two
			// ranges, and NONE comes back only when none parse. Text of commas alone, like ",,",
			// splits to zero parts and also gives NONE.
			String[] split = str.split(",");
			if (split.length > 0) {
				try {
					List s = new ArrayList();
					for (int i=0; i < split.length; i++) {
						NumberRange range = NumberRange.parse(split[i]);
						if (range != NumberRange.NONE) {
							s.add(range);
						}
					}
					rangeList = (s.size() > 0 ? new RangeList (s) : RangeList.NONE);
				}
				catch (Exception e) {
					rangeList = RangeList.NONE;
				}
			}
			else {
				rangeList = RangeList.NONE;
			}
		}
		return rangeList;
	}
	
	public boolean contains(long val) {
		boolean contains = false;
		// NONE is matched by identity. Any other list is scanned in order, stopping at the first
		// range that holds val.
		if ( this != RangeList.NONE ) {
			for (int i=0; i < this.ranges.size(); i++) {
				if ( ((NumberRange)this.ranges.get(i)).contains(val) ) {
					contains = true;
					break;
				}
			}
		}	
		return contains;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Each range's own text already ends in a comma and newline, so two ranges print as
		// "NumberRange: 1-5," newline ",NumberRange: 10-20," newline.
		for (int i=0; i < this.ranges.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(((NumberRange)this.ranges.get(i)).toString());
		}
		
		return sb.toString();
	}
}
