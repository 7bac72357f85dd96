package com.peltadex.android.horizoncalllibrary;

/**
 * Defines the different modes for refreshing the User Call List
 */
public enum RefreshMode {
	/** 
	 * The default refresh mode.
	 */
	Default,
	/**
	 * A realtime polling mode.
	 */
	RealTime
}
