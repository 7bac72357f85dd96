/*
 * Holds one public int constant per name and has no behaviour of its own; callers read the values
 * by name. Each field is a compile-time constant, so javac copies its value into every class that
 * uses it, and a changed value only reaches those classes once they are recompiled. The values are
 * all distinct and fill the run 2131296256 to 2131296298 with no gaps. Declaration order does not
 * follow value order.
 */
package com.peltadex.android.horizoncalllibrary;

public final class DimenResources
{

	/**
	 * Declared first but not lowest. Its value, 2131296264, is eight above DialpadButtonPortrait
	 * at 2131296256, so no field can be inferred from another by its position in the file.
	 */
	public static final int MenuButtonHeight = 2131296264;

	public static final int MenuButtonWidth = 2131296265;

	public static final int CallButtonTextSize = 2131296260;

	public static final int DialpadButtonLandscape = 2131296257;

	public static final int DialpadButtonLandscapeWidth = 2131296258;

	/**
	 * The portrait pair is not adjacent in value: DialpadButtonPortrait is 2131296256 and
	 * DialpadButtonPortraitWidth is 2131296259. The landscape pair sits between them, at
	 * 2131296257 and 2131296258.
	 */
	public static final int DialpadButtonPortrait = 2131296256;

	public static final int DialpadButtonPortraitWidth = 2131296259;

	public static final int FloatingMenuIconPadding = 2131296261;

	public static final int FloatingMenuIconSize = 2131296262;

	public static final int FloatingMenuPopupIconSize = 2131296263;

	public static final int MenuIconSize = 2131296266;

	public static final int MenuIconSizeBig = 2131296267;

	public static final int MenuIconSizeSmall = 2131296268;

	public static final int MessagingOptionsIconSize = 2131296269;

	public static final int MessagingProfilePicSize = 2131296270;

	public static final int OnePixel = 2131296271;

	public static final int SettingsHeadingSize = 2131296272;

	public static final int SettingsMarginTop = 2131296273;

	public static final int SettingsMenuIconSize = 2131296274;

	public static final int SettingsRowHeight = 2131296275;

	public static final int SettingsSmallLabelTextSize = 2131296276;

	public static final int SettingsSmallTextBoxHeight = 2131296277;

	public static final int SettingsSmallTextBoxTextHintSize = 2131296278;

	public static final int SettingsSmallTextBoxTextSize = 2131296279;

	public static final int SettingsTextBoxHeight = 2131296280;

	public static final int SettingsTextBoxTextSize = 2131296281;

	public static final int SettingsTextBoxWidth = 2131296282;

	public static final int SettingsTextIndent = 2131296283;

	public static final int SettingsTextIndentRight = 2131296284;

	public static final int SettingsToggleBoxHeight = 2131296285;

	public static final int SettingsToggleButtonHeight = 2131296286;

	public static final int SettingsToggleButtonWidth = 2131296287;

	public static final int TabHeight = 2131296288;

	public static final int TabWidth = 2131296289;

	public static final int TutorialButtonTextSize = 2131296290;

	public static final int TutorialTextSize = 2131296291;

	public static final int TutorialTextSizeBig = 2131296292;

	public static final int TutorialTitleTextSize = 2131296293;

	public static final int UserOptionsIconSize = 2131296294;

	public static final int UserOptionsMenuHeight = 2131296295;

	public static final int UserOptionsPaddingIcon = 2131296296;

	public static final int UserOptionsPaddingText = 2131296297;

	public static final int UserOptionsTextSize = 2131296298;

}
