/*
 * Inclusive range of longs parsed from "min-max" text, with the shared NONE for anything
 * unparsable.
 */
package com.peltadex.android.horizoncalllibrary;

public class NumberRange {
	
	public static final NumberRange NONE = new NumberRange(-1, -1);
	
	private final long min;
	private final long max;
	
	private NumberRange (long inMin, long inMax) {
		this.min = inMin;
		this.max = inMax;
	}
	
	public static final NumberRange parse(String str) {
		NumberRange range = NumberRange.NONE;
		
		if (StringUtils.isEmpty(str)) {
			range = NumberRange.NONE;
		}
		else {
			// Splitting on every "-" means a negative bound fails. "-5-3" gives three parts and
			// "5-" gives one, both NONE, while "10-20" gives 10 to 20 and "7-7" a single value.
			String[] split = str.split("-");
			if (split.length==2) {
				try {
					long min = Long.parseLong(split[0]);
					long max = Long.parseLong(split[1]);
					if (min > max) {
						range = NumberRange.NONE;
					}
					else {
						range = new NumberRange (min, max);
					}
				}
				catch (Exception e) {
					range = NumberRange.NONE;
				}
			}
			else {
				range = NumberRange.NONE;
			}
		}
		
		return range;
	}
	
	public boolean contains (long val) {
		// NONE is checked by identity, so it contains nothing, not even -1.
		return ( this == NumberRange.NONE ? false : val >= this.min && val <= this.max );
	}
	
	public String toString() {
		return "NumberRange: " + this.min + "-" + this.max + ",\n";
	}
}
