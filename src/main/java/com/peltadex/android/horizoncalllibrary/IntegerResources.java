/*
 * Holds eleven distinct int constants that rise by one in declaration order, from 2131558400 to
 * 2131558410. As compile-time constants they are inlined into callers, so callers must be
 * recompiled after a value changes.
 */
package com.peltadex.android.horizoncalllibrary;

public final class IntegerResources
{

	public static final int Preference_Control_Packet_Frequency = 2131558400;

	public static final int Preference_Default_Country_Code = 2131558401;

	public static final int Preference_Generic_Version = 2131558402;

	public static final int Preference_Max_Reg_Code_Size = 2131558403;

	public static final int Preference_Min_Phone_Number_Size = 2131558404;

	public static final int Preference_Min_Reg_Code_Size = 2131558405;

	public static final int Preference_Quality_Switch_Threshold = 2131558406;

	public static final int Preference_Ringing_Timeout = 2131558407;

	public static final int Preference_Tab_Shown_On_Open = 2131558408;

	public static final int google_play_services_version = 2131558409;

	public static final int splash_screen_duration = 2131558410;

}
