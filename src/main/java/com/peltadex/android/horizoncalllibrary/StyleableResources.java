/*
 * Pairs three int arrays with index constants into them: each Name_attr value is a position in the
 * Name array. For example, CircleProgressBar[CircleProgressBar_progress] is element 0, 2130771968.
 * Indices must stay below their array's length: 0 to 4 for the five-element CircleProgressBar, and
 * 0 to 2 for the other two. Index order does not follow declaration order.
 */
package com.peltadex.android.horizoncalllibrary;

public final class StyleableResources
{
	public static final int[] CircleProgressBar = new int[] {
			2130771968, 2130771969, 2130771970, 2130771971, 2130771972 };

	public static final int[] LoadingImageView = new int[] { 2130771973,
			2130771974, 2130771975 };

	public static final int[] SignInButton = new int[] { 2130771976,
			2130771977, 2130771978 };

	public static final int CircleProgressBar_background_progressbar_color = 2;

	public static final int CircleProgressBar_background_progressbar_width = 4;

	public static final int CircleProgressBar_progress = 0;

	public static final int CircleProgressBar_progressbar_color = 1;

	public static final int CircleProgressBar_progressbar_width = 3;

	public static final int LoadingImageView_circleCrop = 2;

	public static final int LoadingImageView_imageAspectRatio = 1;

	public static final int LoadingImageView_imageAspectRatioAdjust = 0;

	public static final int SignInButton_buttonSize = 0;

	public static final int SignInButton_colorScheme = 1;

	public static final int SignInButton_scopeUris = 2;

}
