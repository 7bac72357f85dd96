package com.peltadex.android.horizoncalllibrary;

/**
 * Defines the various IP Call qualities 
 *
 */
public enum QualityLevel {
		/**
		 * Values start at 1 rather than the ordinal; use getValue for the numeric code.
		 */
		None(1),
		Low(2),
		Med(3),
		Max(4);
		
		private int value;
		
		QualityLevel(int value) {
			this.value =value;
		}
		
		public int getValue() {
			return this.value;
		}
	}
