/*
 * Declares boolean resource ids as compile-time int constants, mostly named with a Preference_
 * prefix, plus layout flags such as isTablet and portrait_only. Since the compiler inlines these
 * into each reader, a changed value reaches other classes only after they are recompiled.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Boolean resource ids.
 */
public final class PreferenceResources 
{
	public static final int isTablet = 2131361792;
	public static final int portrait_only = 2131361793;
	public static final int Preference_Disable_Push_Notifications = 2131361795;
	public static final int Preference_Force_Reregistration_First_Time = 2131361796;
	public static final int Preference_Must_Top_Up_Before_Using = 2131361802;
	public static final int Preference_Register_With_Document_Number = 2131361803;
	public static final int Preference_Is_Satellite_App = 2131361800;
	public static final int Preference_Is_Travel_App = 2131361801;
	public static final int Preference_Is_SMS_Only_App = 2131361799;
	public static final int Preference_Register_With_No_Sms = 2131361804;
	public static final int Preference_Is_Report_To_Node = 2131361798;
	public static final int Preference_Uses_Licencing = 2131361811;
	/**
	 * enable_static_resource and isShrinkWrapped sit outside the Preference_ naming; like the rest
	 * they are ids, not the boolean values themselves.
	 */
	public static final int enable_static_resource = 2131361815;
	public static final int Preference_Virtual_SIM = 2131361814;
	public static final int Preference_Default_Echo_Cancel = 2131361794;
	public static final int Preference_Uses_Automatic_CallerId_Selection = 2131361810;
	public static final int Preference_Uses_WebView_Compatibility = 2131361813;
	public static final int Preference_Should_Show_Tutorial = 2131361806;
	public static final int Preference_Hide_Invite_And_Credit_Transfer = 2131361797;
	public static final int Preference_Show_Sponsors = 2131361809;
	public static final int Preference_Should_Show_Welcome = 2131361807;
	public static final int Preference_Should_Show_Landing = 2131361805;
	public static final int Preference_Show_Post_Call_Screen = 2131361808;
	public static final int isShrinkWrapped = 2131361816;
		
}
