package com.peltadex.android.horizoncalllibrary;

/**
 * Contains IDs of animation resources.
 */
public final class AnimRes {

	/** Animation resource of expand keypad button. */
	public static final int expand_keypad_button      = 0x7f040000;
	/** Animation resource of fade in. */
	public static final int fade_in                   = 0x7f040001;
	/** Animation resource of fade out. */
	public static final int fade_out                  = 0x7f040002;
	/** Animation resource of flipper slide in left. */
	public static final int flipper_slide_in_left     = 0x7f040003;
	/** Animation resource of flipper slide in right. */
	public static final int flipper_slide_in_right    = 0x7f040004;
	/** Animation resource of flipper slide out left. */
	public static final int flipper_slide_out_left    = 0x7f040005;
	/** Animation resource of flipper slide out right. */
	public static final int flipper_slide_out_right   = 0x7f040006;
	/** Animation resource of hide keypad button. */
	public static final int hide_keypad_button        = 0x7f040007;
	/** Animation resource of hide search down. */
	public static final int hide_search_down          = 0x7f040008;
	/** Animation resource of hide search up. */
	public static final int hide_search_up            = 0x7f040009;
	/** Animation resource of hide user options. */
	public static final int hide_user_options         = 0x7f04000a;
	/** Animation resource of open gift. */
	public static final int open_gift                 = 0x7f04000b;
	/** Animation resource of pulse. */
	public static final int pulse                     = 0x7f04000c;
	/** Animation resource of quick contact slide in left. */
	public static final int quick_contact_slide_in_left  = 0x7f04000d;
	/** Animation resource of quick contact slide in right. */
	public static final int quick_contact_slide_in_right = 0x7f04000e;
	/** Animation resource of quick message fade in. */
	public static final int quick_message_fade_in        = 0x7f04000f;
	/** Animation resource of quick message fade out. */
	public static final int quick_message_fade_out       = 0x7f040010;
	/** Animation resource of quick message slide down. */
	public static final int quick_message_slide_down     = 0x7f040011;
	/** Animation resource of quick message slide down away. */
	public static final int quick_message_slide_down_away = 0x7f040012;
	/** Animation resource of quick message slide in left. */
	public static final int quick_message_slide_in_left  = 0x7f040013;
	/** Animation resource of quick message slide in right. */
	public static final int quick_message_slide_in_right = 0x7f040014;
	/** Animation resource of rotate. */
	public static final int rotate                    = 0x7f040015;
	/** Animation resource of show keypad button. */
	public static final int show_keypad_button        = 0x7f040016;
	/** Animation resource of show search up. */
	public static final int show_search_up            = 0x7f040017;
	/** Animation resource of show user options. */
	public static final int show_user_options         = 0x7f040018;
	/** Animation resource of shrink keypad button. */
	public static final int shrink_keypad_button      = 0x7f040019;
	/** Animation resource of slide in left. */
	public static final int slide_in_left             = 0x7f04001a;
	/** Animation resource of slide in right. */
	public static final int slide_in_right            = 0x7f04001b;
	/** Animation resource of slide in up. */
	public static final int slide_in_up               = 0x7f04001c;
	/** Animation resource of slide out left. */
	public static final int slide_out_left            = 0x7f04001d;
	/** Animation resource of slide out right. */
	public static final int slide_out_right           = 0x7f04001e;
	/** Animation resource of slide out up. */
	public static final int slide_out_up              = 0x7f04001f;
	/** Animation resource of tutorial fade in. */
	public static final int tutorial_fade_in          = 0x7f040020;
	/** Animation resource of tutorial fade out. */
	public static final int tutorial_fade_out         = 0x7f040021;
	/** Animation resource of tutorial slide down. */
	public static final int tutorial_slide_down       = 0x7f040022;
	/** Animation resource of tutorial slide in left. */
	public static final int tutorial_slide_in_left    = 0x7f040023;
	/** Animation resource of tutorial slide in right. */
	public static final int tutorial_slide_in_right   = 0x7f040024;
}
