/*
 * Holds four slide animation ids, in and out for each side, as compile-time int constants.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Animation resource ids.
 */
public final class AnimationResources 
{
	public static final int slide_in_left = 2131034112;
	public static final int slide_in_right = 2131034113;
	public static final int slide_out_left = 2131034114;
	public static final int slide_out_right = 2131034115;
}
