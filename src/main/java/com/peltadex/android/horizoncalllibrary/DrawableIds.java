/*
 * Maps drawable names to fixed int values, one public constant per name, all sharing the upper
 * sixteen bits 0x7f02 and differing only in the low sixteen bits. Read top to bottom, the values
 * rise strictly and no two fields share one, though some stretches have gaps that no field fills.
 * Nothing here holds mutable state or runs code, so callers only read fields and no call order
 * applies. Each field is a static final int with a literal initializer, so javac copies its value
 * into every class that reads it, and a changed value reaches a caller only after that caller is
 * recompiled.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Declared final so no subclass can extend it. With no constructor written, Java supplies a public
 * no-argument one, but an instance carries nothing, since every field is static and is read
 * through the class name. Every value begins with the byte 0x7f, below 0x80, so each is a positive
 * int and sorts in the same order as its hex digits. Because the values are all distinct, any set
 * of these fields can serve as case labels in one switch; two fields sharing a value would make
 * such a switch fail to compile.
 */
public final class DrawableIds {
	
  /**
   * The nineteen drawable_slot fields, slot_01 through slot_18 plus slot_last, hold 0x7f020000
   * through 0x7f020012 with a step of one, so slot_NN has low half NN minus one: slot_01 is 0,
   * slot_10 is 9 and slot_last is 0x12, or 18. These are the lowest values in the class.
   */
  public static final int drawable_slot_01 = 0x7f020000;
  public static final int drawable_slot_02 = 0x7f020001;
  public static final int drawable_slot_03 = 0x7f020002;
  public static final int drawable_slot_04 = 0x7f020003;
  public static final int drawable_slot_05 = 0x7f020004;
  public static final int drawable_slot_06 = 0x7f020005;
  public static final int drawable_slot_07 = 0x7f020006;
  public static final int drawable_slot_08 = 0x7f020007;
  public static final int drawable_slot_09 = 0x7f020008;
  public static final int drawable_slot_10 = 0x7f020009;
  public static final int drawable_slot_11 = 0x7f02000a;
  public static final int drawable_slot_12 = 0x7f02000b;
  public static final int drawable_slot_13 = 0x7f02000c;
  public static final int drawable_slot_14 = 0x7f02000d;
  public static final int drawable_slot_15 = 0x7f02000e;
  public static final int drawable_slot_16 = 0x7f02000f;
  public static final int drawable_slot_17 = 0x7f020010;
  public static final int drawable_slot_18 = 0x7f020011;
  /**
   * The consecutive run stops here: the next field, abbey_checkbox, is 0x7f020025, and 0x25 minus
   * 0x12 is 0x13, so the eighteen values 0x13 through 0x24 belong to no field in this class.
   * Counting upward from drawable_slot_last would reach those unheld values before any named one.
   */
  public static final int drawable_slot_last = 0x7f020012;
  /**
   * abbey_checkbox through abbey_toggle_button take 0x25 to 0x29, five consecutive values, and
   * add_contact follows at 0x2a with no gap between the two groups.
   */
  public static final int abbey_checkbox = 0x7f020025;
  public static final int abbey_checkbox_large = 0x7f020026;
  public static final int abbey_checkbox_white = 0x7f020027;
  public static final int abbey_progressbar = 0x7f020028;
  public static final int abbey_toggle_button = 0x7f020029;
  // drawable/add_*.*
  public static final int add_contact = 0x7f02002a;
  /**
   * add_contact is 0x2a and add_group 0x2c, so 0x7f02002b lies between them but is the value of no
   * field here; stepping by one from add_contact does not land on add_group.
   */
  public static final int add_group = 0x7f02002c;
  public static final int admin_border = 0x7f02002d;
  // drawable/administrator.*
  public static final int administrator = 0x7f02002e;
  // drawable/adverts_tab.*
  public static final int adverts_tab = 0x7f02002f;
  public static final int alertdialog_background = 0x7f020030;
  public static final int appfriend = 0x7f020031;
  public static final int appfriend_selected = 0x7f020032;
  public static final int applogo = 0x7f020033;
  // drawable/back*.*
  public static final int back = 0x7f020035;
  /**
   * applogo ends at 0x33, back takes 0x35 and back_white 0x37, so 0x34 and 0x36 are held by no
   * field. back and back_white are two apart rather than adjacent, unlike ban and ban_white
   * further down at 0x3d and 0x3e.
   */
  public static final int back_white = 0x7f020037;
  // drawable/background.*
  public static final int background = 0x7f020039;
  // drawable/badge.*
  public static final int badge = 0x7f02003b;
  // drawable/badge_*.*
  public static final int badge_os = 0x7f02003c;
  // drawable/ban*.*
  public static final int ban = 0x7f02003d;
  public static final int ban_white = 0x7f02003e;
  public static final int bg_page = 0x7f02003f;
  // drawable/bookmarks.*
  public static final int bookmarks = 0x7f020040;
  // drawable/browser_*.*
  public static final int browser_back = 0x7f020041;
  /**
   * browser_back through browser_refresh fill the eleven values 0x41 to 0x4b without a gap. The
   * four colour names are not adjacent to one another, being spread among the other browser names
   * at 0x42, 0x48, 0x49 and 0x4a.
   */
  public static final int browser_blue = 0x7f020042;
  public static final int browser_cancel = 0x7f020043;
  public static final int browser_favourites = 0x7f020044;
  public static final int browser_go = 0x7f020045;
  public static final int browser_home = 0x7f020046;
  public static final int browser_icon = 0x7f020047;
  public static final int browser_orange = 0x7f020048;
  public static final int browser_purple = 0x7f020049;
  public static final int browser_red = 0x7f02004a;
  public static final int browser_refresh = 0x7f02004b;
  // drawable/button_*.*
  public static final int button_background = 0x7f02004d;
  /**
   * button_background is 0x4d and this pressed form is 0x4e, one higher; the value 0x4c, just
   * after browser_refresh, belongs to no field.
   */
  public static final int button_background_pressed = 0x7f02004e;
  public static final int button_call = 0x7f02004f;
  // drawable/button_contact_details_*
  public static final int button_contact_details_call = 0x7f020050;
  /**
   * The three button_contact_details values 0x50 to 0x52 are independent of the contact_details
   * values at 0xb3 to 0xb8. A shared suffix ties no value to another, so changing one leaves the
   * other unchanged.
   */
  public static final int button_contact_details_email = 0x7f020051;
  public static final int button_contact_details_message = 0x7f020052;
  public static final int button_default = 0x7f020053;
  // drawable/button_*.*
  public static final int button_hamburger = 0x7f020054;
  /**
   * button_hamburger at 0x54 through button_show_stickers at 0x63 are sixteen consecutive values,
   * since 0x63 minus 0x54 plus one is 16, and each sits one above the field before it.
   */
  public static final int button_hide_stickers = 0x7f020055;
  public static final int button_invite = 0x7f020056;
  public static final int button_menu_add = 0x7f020057;
  public static final int button_menu_attach = 0x7f020058;
  public static final int button_menu_camera = 0x7f020059;
  public static final int button_menu_gallery = 0x7f02005a;
  public static final int button_menu_location = 0x7f02005b;
  public static final int button_menu_microphone = 0x7f02005c;
  public static final int button_menu_more = 0x7f02005d;
  public static final int button_menu_settings = 0x7f02005e;
  public static final int button_menu_sms = 0x7f02005f;
  public static final int button_menu_text = 0x7f020060;
  public static final int button_menu_video = 0x7f020061;
  public static final int button_menu_video_gallery = 0x7f020062;
  public static final int button_show_stickers = 0x7f020063;
  // drawable/call_*.*
  public static final int call_accept = 0x7f020064;
  public static final int call_background = 0x7f020065;
  /**
   * call_background is 0x65 and call_end 0x67, so 0x66 is held by no field; call_end_pressed
   * follows at 0x68, one above call_end.
   */
  public static final int call_end = 0x7f020067;
  /**
   * After this value the run jumps to camera_avatar at 0x6d, leaving the four values 0x69 through
   * 0x6c with no field. cancel at 0x6f then leaves 0x6e unheld as well.
   */
  public static final int call_end_pressed = 0x7f020068;
  // drawable/camera_avatar
  public static final int camera_avatar = 0x7f02006d;
  // drawable/cancel.*
  public static final int cancel = 0x7f02006f;
  // drawable/checkbox*.*
  public static final int checkbox = 0x7f020070;
  /**
   * checkbox at 0x70 through checkbox_white_ticked_pressed at 0x7b are twelve consecutive values.
   * The large and white sets each keep base, pressed, ticked and ticked_pressed adjacent (0x71 to
   * 0x74 and 0x78 to 0x7b). The plain set is split, however: checkbox sits at 0x70 and its other
   * three states at 0x75 to 0x77, after the large set, so the plain states are not base plus one,
   * two and three.
   */
  public static final int checkbox_large = 0x7f020071;
  public static final int checkbox_large_pressed = 0x7f020072;
  public static final int checkbox_large_ticked = 0x7f020073;
  public static final int checkbox_large_ticked_pressed = 0x7f020074;
  public static final int checkbox_pressed = 0x7f020075;
  public static final int checkbox_ticked = 0x7f020076;
  public static final int checkbox_ticked_pressed = 0x7f020077;
  /**
   * For the white set the offsets hold: pressed is base plus 1, ticked base plus 2 and
   * ticked_pressed base plus 3, giving 0x79, 0x7a and 0x7b from 0x78. The same offsets work for
   * the large set from 0x71.
   */
  public static final int checkbox_white = 0x7f020078;
  public static final int checkbox_white_pressed = 0x7f020079;
  public static final int checkbox_white_ticked = 0x7f02007a;
  public static final int checkbox_white_ticked_pressed = 0x7f02007b;
  // drawable/circular.*
  public static final int circular = 0x7f02007c;
  // drawable/cloud*.*
  public static final int cloud = 0x7f02007d;
  // drawable/coach_marks_button*.*
  public static final int coach_marks_button = 0x7f02007e;
  // drawable/common_*
  public static final int common_full_open_on_phone = 0x7f02007f;
  /**
   * The twenty common_google_signin fields take 0x80 to 0x93 in four runs of five: icon dark, icon
   * light, text dark, text light, each listing the plain name then disabled, focused, normal and
   * pressed. Within a run the state is the base plus 0 to 4, so
   * common_google_signin_btn_text_dark_pressed is 0x8a plus 4, which is 0x8e.
   */
  public static final int common_google_signin_btn_icon_dark = 0x7f020080;
  public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020081;
  public static final int common_google_signin_btn_icon_dark_focused = 0x7f020082;
  public static final int common_google_signin_btn_icon_dark_normal = 0x7f020083;
  public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020084;
  public static final int common_google_signin_btn_icon_light = 0x7f020085;
  public static final int common_google_signin_btn_icon_light_disabled = 0x7f020086;
  public static final int common_google_signin_btn_icon_light_focused = 0x7f020087;
  public static final int common_google_signin_btn_icon_light_normal = 0x7f020088;
  public static final int common_google_signin_btn_icon_light_pressed = 0x7f020089;
  public static final int common_google_signin_btn_text_dark = 0x7f02008a;
  public static final int common_google_signin_btn_text_dark_disabled = 0x7f02008b;
  public static final int common_google_signin_btn_text_dark_focused = 0x7f02008c;
  public static final int common_google_signin_btn_text_dark_normal = 0x7f02008d;
  public static final int common_google_signin_btn_text_dark_pressed = 0x7f02008e;
  public static final int common_google_signin_btn_text_light = 0x7f02008f;
  public static final int common_google_signin_btn_text_light_disabled = 0x7f020090;
  public static final int common_google_signin_btn_text_light_focused = 0x7f020091;
  public static final int common_google_signin_btn_text_light_normal = 0x7f020092;
  public static final int common_google_signin_btn_text_light_pressed = 0x7f020093;
  /**
   * common_ic_googleplayservices takes 0x94, between the two sign-in sets, which pushes the second
   * set one further along. Each common_plus_signin field is therefore its common_google_signin
   * counterpart plus 0x15, or 21; for example, icon_dark at 0x80 becomes 0x95.
   */
  public static final int common_ic_googleplayservices = 0x7f020094;
  /**
   * The common_plus_signin set mirrors the layout above in the same order, twenty consecutive
   * values from 0x95 to 0xa8, so the last one, text_light_pressed, is 0x93 plus 0x15.
   */
  public static final int common_plus_signin_btn_icon_dark = 0x7f020095;
  public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020096;
  public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020097;
  public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020098;
  public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020099;
  public static final int common_plus_signin_btn_icon_light = 0x7f02009a;
  public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02009b;
  public static final int common_plus_signin_btn_icon_light_focused = 0x7f02009c;
  public static final int common_plus_signin_btn_icon_light_normal = 0x7f02009d;
  public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02009e;
  public static final int common_plus_signin_btn_text_dark = 0x7f02009f;
  public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0200a0;
  public static final int common_plus_signin_btn_text_dark_focused = 0x7f0200a1;
  public static final int common_plus_signin_btn_text_dark_normal = 0x7f0200a2;
  public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0200a3;
  public static final int common_plus_signin_btn_text_light = 0x7f0200a4;
  public static final int common_plus_signin_btn_text_light_disabled = 0x7f0200a5;
  public static final int common_plus_signin_btn_text_light_focused = 0x7f0200a6;
  public static final int common_plus_signin_btn_text_light_normal = 0x7f0200a7;
  public static final int common_plus_signin_btn_text_light_pressed = 0x7f0200a8;
  /**
   * contact_avatar_0 through contact_avatar_9 are ten consecutive values from 0xa9 to 0xb2, so
   * contact_avatar_0 plus n equals contact_avatar_n for n from 0 to 9. For n = 7, 0x7f0200a9 plus
   * 7 is 0x7f0200b0. That identity holds only while the ten stay adjacent and in this order.
   */
  public static final int contact_avatar_0 = 0x7f0200a9;
  public static final int contact_avatar_1 = 0x7f0200aa;
  public static final int contact_avatar_2 = 0x7f0200ab;
  public static final int contact_avatar_3 = 0x7f0200ac;
  public static final int contact_avatar_4 = 0x7f0200ad;
  public static final int contact_avatar_5 = 0x7f0200ae;
  public static final int contact_avatar_6 = 0x7f0200af;
  public static final int contact_avatar_7 = 0x7f0200b0;
  public static final int contact_avatar_8 = 0x7f0200b1;
  public static final int contact_avatar_9 = 0x7f0200b2;
  // drawable/contact_details_*
  public static final int contact_details_call = 0x7f0200b3;
  /**
   * Each contact_details name is paired with a pressed form one value higher: call at 0xb3 and
   * 0xb4, email at 0xb5 and 0xb6, message at 0xb7 and 0xb8, all six consecutive.
   */
  public static final int contact_details_call_pressed = 0x7f0200b4;
  public static final int contact_details_email = 0x7f0200b5;
  public static final int contact_details_email_pressed = 0x7f0200b6;
  public static final int contact_details_message = 0x7f0200b7;
  public static final int contact_details_message_pressed = 0x7f0200b8;
  // drawable/contacts_*.*
  public static final int contacts_blue = 0x7f0200b9;
  /**
   * contacts_blue through contacts_red are four consecutive values in blue, orange, purple, red
   * order, 0xb9 to 0xbc.
   */
  public static final int contacts_orange = 0x7f0200ba;
  public static final int contacts_purple = 0x7f0200bb;
  public static final int contacts_red = 0x7f0200bc;
  // drawable/conversations_*.*
  public static final int conversations_blue = 0x7f0200bd;
  /**
   * conversations repeats that colour order four values later, so each conversations colour is the
   * matching contacts colour plus 4; for red, 0xbc plus 4 is 0xc0.
   */
  public static final int conversations_orange = 0x7f0200be;
  public static final int conversations_purple = 0x7f0200bf;
  public static final int conversations_red = 0x7f0200c0;
  // drawable/copy.*
  public static final int copy = 0x7f0200c1;
  // drawable/credit_transfer
  public static final int credit_transfer = 0x7f0200c2;
  // drawable/currency.*
  public static final int currency = 0x7f0200c3;
  // drawable/customer_service_avatar.*
  public static final int customer_service_avatar = 0x7f0200c4;
  public static final int daily_gift_avatar = 0x7f0200c5;
  // drawable/default_avatar.*
  public static final int default_avatar = 0x7f0200c6;
  public static final int default_avatar_email = 0x7f0200c7;
  public static final int default_button_border = 0x7f0200c8;
  // drawable/default_group_avatar
  public static final int default_group_avatar = 0x7f0200c9;
  // drawable/delete*.*
  public static final int delete = 0x7f0200ca;
  /**
   * delete is 0xca and delete_white 0xcc, so 0xcb belongs to no field. Because of that gap,
   * delete_white is not delete plus one, unlike ban_white or divider_white.
   */
  public static final int delete_white = 0x7f0200cc;
  // drawable/dialpad_*.*
  public static final int dialpad_0 = 0x7f0200cd;
  /**
   * The digit keys come in pairs: dialpad_n is 0xcd plus 2n and its pressed form is one higher,
   * for n from 0 to 9. For n = 9 that gives 0xcd plus 18, which is 0xdf, and dialpad_9_pressed is
   * 0xe0, matching the fields below.
   */
  public static final int dialpad_0_pressed = 0x7f0200ce;
  public static final int dialpad_1 = 0x7f0200cf;
  public static final int dialpad_1_pressed = 0x7f0200d0;
  public static final int dialpad_2 = 0x7f0200d1;
  public static final int dialpad_2_pressed = 0x7f0200d2;
  public static final int dialpad_3 = 0x7f0200d3;
  public static final int dialpad_3_pressed = 0x7f0200d4;
  public static final int dialpad_4 = 0x7f0200d5;
  public static final int dialpad_4_pressed = 0x7f0200d6;
  public static final int dialpad_5 = 0x7f0200d7;
  public static final int dialpad_5_pressed = 0x7f0200d8;
  public static final int dialpad_6 = 0x7f0200d9;
  public static final int dialpad_6_pressed = 0x7f0200da;
  public static final int dialpad_7 = 0x7f0200db;
  public static final int dialpad_7_pressed = 0x7f0200dc;
  public static final int dialpad_8 = 0x7f0200dd;
  public static final int dialpad_8_pressed = 0x7f0200de;
  public static final int dialpad_9 = 0x7f0200df;
  public static final int dialpad_9_pressed = 0x7f0200e0;
  /**
   * The pairing continues past the digits: add_contact, asterisk and call each take a base and a
   * pressed value, 0xe1 to 0xe6, so the pressed form stays one above its base.
   */
  public static final int dialpad_add_contact = 0x7f0200e1;
  public static final int dialpad_add_contact_pressed = 0x7f0200e2;
  public static final int dialpad_asterisk = 0x7f0200e3;
  public static final int dialpad_asterisk_pressed = 0x7f0200e4;
  public static final int dialpad_call = 0x7f0200e5;
  public static final int dialpad_call_pressed = 0x7f0200e6;
  /**
   * dialpad_call_pressed ends at 0xe6 and dialpad_delete begins at 0xef, so the eight values 0xe7
   * through 0xee are held by no field. The base-plus-one pairing resumes for delete, hash and
   * incall.
   */
  public static final int dialpad_delete = 0x7f0200ef;
  public static final int dialpad_delete_pressed = 0x7f0200f0;
  public static final int dialpad_hash = 0x7f0200f1;
  public static final int dialpad_hash_pressed = 0x7f0200f2;
  public static final int dialpad_incall = 0x7f0200f3;
  /**
   * dialpad_incall_pressed at 0xf4 is followed by disable_notifications at 0xf9, leaving the four
   * values 0xf5 through 0xf8 with no field.
   */
  public static final int dialpad_incall_pressed = 0x7f0200f4;
  // drawable/disable_notifications.*
  public static final int disable_notifications = 0x7f0200f9;
  // drawable/divider.*
  public static final int divider = 0x7f0200fa;
  public static final int divider_white = 0x7f0200fb;
  // drawable/download.*
  public static final int download = 0x7f0200fc;
  public static final int download_sticker_set = 0x7f0200fd;
  // drawable/drop_shadow*.*
  public static final int drop_shadow = 0x7f0200fe;
  public static final int drop_shadow_long = 0x7f0200ff;
  // drawable/dropdown.*
  public static final int dropdown = 0x7f020100;
  // drawable/edit*.*
  public static final int edit = 0x7f020101;
  public static final int edit_white = 0x7f020102;
  /**
   * edit and edit_white are 0x101 and 0x102, and edittext_activated is 0x104, so 0x103 belongs to
   * no field. end_call_pressed then follows at 0x105, a value distinct from call_end_pressed at
   * 0x68 despite the similar names.
   */
  public static final int edittext_activated = 0x7f020104;
  // drawable/end_call_pressed.*
  public static final int end_call_pressed = 0x7f020105;
  // drawable/error.*
  public static final int error = 0x7f020107;
  // drawable/exit_white.*
  public static final int exit_white = 0x7f020108;
  // drawable/expand.*
  public static final int expand = 0x7f020109;
  // drawable/export_conversation.*
  public static final int export_conversation = 0x7f02010a;
  // drawable/favourite.*
  public static final int favourite = 0x7f02010c;
  // drawable/favourite_*.*
  public static final int favourite_selected = 0x7f02010d;
  /**
   * favourite sits at 0x10c after export_conversation at 0x10a, leaving 0x10b unheld, and the
   * selected and unselected forms follow at 0x10d and 0x10e.
   */
  public static final int favourite_unselected = 0x7f02010e;
  // drawable/find_my_friends.*
  public static final int find_my_friends = 0x7f020112;
  // drawable/force_line_*.*
  public static final int force_line_call_accept = 0x7f020113;
  /**
   * The force_line pair takes 0x113 and 0x114. Before it, find_my_friends at 0x112 follows
   * favourite_unselected at 0x10e, so the three values 0x10f through 0x111 belong to no field.
   */
  public static final int force_line_call_decline = 0x7f020114;
  // drawable/forward*.*
  public static final int forward = 0x7f020115;
  public static final int forward_white = 0x7f020116;
  // drawable/friend_toggle_button_*.*
  public static final int friend_toggle_button_off = 0x7f020117;
  public static final int friend_toggle_button_on = 0x7f020118;
  // drawable/gallery_*.*
  public static final int gallery = 0x7f020119;
  public static final int gallery_remove = 0x7f02011a;
  // drawable/gifts_empty.*
  public static final int gifts_empty = 0x7f02011b;
  // drawable/gradient.*
  public static final int gradient = 0x7f02011c;
  // drawable/group*.*
  public static final int group = 0x7f02011d;
  // drawable/group_member_*.*
  public static final int group_member_call = 0x7f02011f;
  /**
   * group is 0x11d and group_member_call 0x11f, so 0x11e is held by no field. The three
   * group_member values are then consecutive up to 0x121, with group_options at 0x122 and
   * group_white at 0x124, which leaves 0x123 unheld.
   */
  public static final int group_member_delete = 0x7f020120;
  public static final int group_member_message = 0x7f020121;
  // drawable/group_options.*
  public static final int group_options = 0x7f020122;
  // drawable/group_white.*
  public static final int group_white = 0x7f020124;
  // drawable/groups.*
  public static final int groups = 0x7f020125;
  /**
   * hamburger at 0x126 and hamburger_pressed at 0x127 are separate from button_hamburger at 0x54;
   * the names share a word, but the values have no arithmetic link.
   */
  public static final int hamburger = 0x7f020126;
  public static final int hamburger_pressed = 0x7f020127;
  // drawable/hide_conversation.*
  public static final int hide_conversation = 0x7f020128;
  // drawable/ic_*.*
  public static final int ic_action_search = 0x7f02012a;
  /**
   * hide_conversation is 0x128 and ic_action_search 0x12a, so 0x129 belongs to no field;
   * ic_btn_bookmarks follows at 0x12b and the icon names start at 0x12c.
   */
  public static final int ic_btn_bookmarks = 0x7f02012b;
  // drawable/icon_*
  public static final int icon_app = 0x7f02012c;
  /**
   * The six icon values run 0x12c to 0x131 with no gap, and each lollipop form sits one above its
   * plain form: ongoingcall at 0x12e and 0x12f, statusbar at 0x130 and 0x131.
   */
  public static final int icon_app_user = 0x7f02012d;
  public static final int icon_ongoingcall = 0x7f02012e;
  public static final int icon_ongoingcall_lollipop = 0x7f02012f;
  public static final int icon_statusbar = 0x7f020130;
  public static final int icon_statusbar_lollipop = 0x7f020131;
  public static final int image_border = 0x7f020132;
  // drawable/in_call_aperture
  public static final int in_call_aperture = 0x7f020133;
  // drawable/in_call_camera_swap
  public static final int in_call_camera_swap = 0x7f020134;
  // drawable/in_call_loudspeaker_off*.*
  public static final int in_call_loudspeaker_off = 0x7f020135;
  /**
   * The in_call_loudspeaker_off trio takes 0x135, 0x136 and 0x138, so off_pressed is base plus 3
   * rather than plus 2, because 0x137 belongs to no field.
   */
  public static final int in_call_loudspeaker_off_messaging = 0x7f020136;
  public static final int in_call_loudspeaker_off_pressed = 0x7f020138;
  // drawable/in_call_loudspeaker_on*.*
  public static final int in_call_loudspeaker_on = 0x7f02013a;
  /**
   * The on trio is 0x13a, 0x13b and 0x13c, with 0x139 unheld before it. So on equals off plus 5
   * and on_messaging equals off_messaging plus 5, but on_pressed is off_pressed plus only 4 (0x138
   * to 0x13c). No single offset maps the whole off trio onto the on trio.
   */
  public static final int in_call_loudspeaker_on_messaging = 0x7f02013b;
  public static final int in_call_loudspeaker_on_pressed = 0x7f02013c;
  // drawable/in_call_mute_*.*
  public static final int in_call_mute_off = 0x7f02013e;
  /**
   * in_call_mute follows at 0x13e, after 0x13d, which no field holds. It lists off, off_pressed,
   * on and on_pressed as four consecutive values up to 0x141.
   */
  public static final int in_call_mute_off_pressed = 0x7f02013f;
  public static final int in_call_mute_on = 0x7f020140;
  public static final int in_call_mute_on_pressed = 0x7f020141;
  // drawable/in_call_participants*.*
  public static final int in_call_participants = 0x7f020142;
  public static final int in_call_participants_active = 0x7f020143;
  // drawable/in_call_quality_*.*
  public static final int in_call_quality_1 = 0x7f020144;
  /**
   * For the three quality levels, in_call_quality_n is 0x144 plus 2 times (n minus 1), and its
   * pressed form is one higher. For n = 3 that is 0x144 plus 4, or 0x148, with 0x149 as
   * in_call_quality_3_pressed.
   */
  public static final int in_call_quality_1_pressed = 0x7f020145;
  public static final int in_call_quality_2 = 0x7f020146;
  public static final int in_call_quality_2_pressed = 0x7f020147;
  public static final int in_call_quality_3 = 0x7f020148;
  public static final int in_call_quality_3_pressed = 0x7f020149;
  // drawable/in_call_quickpic*.*
  public static final int in_call_quickpic = 0x7f02014a;
  /**
   * The quickpic trio is consecutive, 0x14a to 0x14c, with pressed and unavailable in that order
   * after the base.
   */
  public static final int in_call_quickpic_pressed = 0x7f02014b;
  public static final int in_call_quickpic_unavailable = 0x7f02014c;
  // drawable/in_call_record*.*
  public static final int in_call_record = 0x7f02014d;
  /**
   * in_call_record, its on form and its pressed form take 0x14d, 0x14e and 0x14f, so here pressed
   * is base plus 2 because the on form sits between them.
   */
  public static final int in_call_record_on = 0x7f02014e;
  public static final int in_call_record_pressed = 0x7f02014f;
  // drawable/in_call_show_dialpad*.*
  public static final int in_call_show_dialpad = 0x7f020150;
  /**
   * The show_dialpad trio runs 0x150 to 0x152 with the white form before the pressed one, so
   * pressed is base plus 2 here as well.
   */
  public static final int in_call_show_dialpad__white = 0x7f020151;
  public static final int in_call_show_dialpad_pressed = 0x7f020152;
  // drawable/in_call_stop*.*
  public static final int in_call_stop = 0x7f020153;
  public static final int in_call_stop_pressed = 0x7f020154;
  /**
   * in_call_stop and in_call_stop_pressed end at 0x154, and the video off and on forms take 0x155
   * and 0x156 directly after, off before on.
   */
  public static final int in_call_video_off = 0x7f020155;
  public static final int in_call_video_on = 0x7f020156;
  // drawable/invite*.*
  public static final int invite = 0x7f020157;
  // drawable/join_group*.*
  public static final int join_group = 0x7f020158;
  public static final int join_white = 0x7f020159;
  // drawable/keypad*.*
  public static final int keypad = 0x7f02015a;
  public static final int keypad_selected = 0x7f02015b;
  public static final int keypad_white = 0x7f02015c;
  // drawable/leave*.*
  public static final int leave = 0x7f02015d;
  // drawable/list_*
  public static final int list_travelnews = 0x7f02015e;
  public static final int list_travelsimcard = 0x7f02015f;
  public static final int list_traveltips = 0x7f020160;
  // drawable/listview_divider.*
  public static final int listview_divider = 0x7f020161;
  // drawable/loading_contacts.*
  public static final int loading_contacts = 0x7f020162;
  // drawable/location*.*
  public static final int location_white = 0x7f020163;
  // drawable/lock*.*
  public static final int lock_gold = 0x7f020164;
  // drawable/loudspeaker_*.*
  public static final int loudspeaker_off = 0x7f020165;
  /**
   * The loudspeaker quartet, 0x165 to 0x168, lists off, off_pressed, on and on_pressed, the same
   * order as in_call_mute, so in both quartets the on form is the off form plus 2.
   */
  public static final int loudspeaker_off_pressed = 0x7f020166;
  public static final int loudspeaker_on = 0x7f020167;
  public static final int loudspeaker_on_pressed = 0x7f020168;
  public static final int menu = 0x7f020169;
  // drawable/menu_*.*
  public static final int menu_about = 0x7f02016a;
  /**
   * From menu_about at 0x16a the values climb by one with no gap to menu_location_pressed at
   * 0x17b. Pressed forms are not a fixed offset from their base: menu_camera_pressed is base plus
   * 1, menu_attach_pressed is base plus 2 because menu_attach_dark sits between them, and
   * menu_add_pressed is base plus 3 because the two faded forms sit between them.
   */
  public static final int menu_add = 0x7f02016b;
  public static final int menu_add_faded = 0x7f02016c;
  public static final int menu_add_faded_small = 0x7f02016d;
  public static final int menu_add_pressed = 0x7f02016e;
  public static final int menu_attach = 0x7f02016f;
  public static final int menu_attach_dark = 0x7f020170;
  public static final int menu_attach_pressed = 0x7f020171;
  public static final int menu_camera = 0x7f020172;
  public static final int menu_camera_pressed = 0x7f020173;
  public static final int menu_feedback = 0x7f020174;
  // drawable/menu_gallery*.*
  public static final int menu_gallery = 0x7f020175;
  public static final int menu_gallery_pressed = 0x7f020176;
  public static final int menu_gift_center = 0x7f020177;
  public static final int menu_hide_conversation = 0x7f020178;
  public static final int menu_history = 0x7f020179;
  public static final int menu_location = 0x7f02017a;
  public static final int menu_location_pressed = 0x7f02017b;
  /**
   * menu_location_pressed is 0x17b and menu_mark_read 0x17d, so 0x17c is held by no field.
   */
  public static final int menu_mark_read = 0x7f02017d;
  public static final int menu_mark_read_pressed = 0x7f02017e;
  // drawable/menu_microphone*.*
  public static final int menu_microphone = 0x7f02017f;
  /**
   * menu_microphone is 0x17f and its pressed form 0x181, base plus 2, because 0x180 belongs to no
   * field.
   */
  public static final int menu_microphone_pressed = 0x7f020181;
  public static final int menu_more = 0x7f020182;
  public static final int menu_more_pressed = 0x7f020183;
  // drawable/menu_option_*.*
  public static final int menu_option_attach = 0x7f020184;
  /**
   * The four menu_option values run 0x184 to 0x187, and menu_optiongallery follows at 0x188, so
   * menu_option_gallery and menu_optiongallery are two separate values, 0x186 and 0x188.
   */
  public static final int menu_option_camera = 0x7f020185;
  public static final int menu_option_gallery = 0x7f020186;
  public static final int menu_option_location = 0x7f020187;
  // drawable/menu_optiongallery.*
  public static final int menu_optiongallery = 0x7f020188;
  /**
   * menu_pop_up_add and its pressed form, at 0x189 and 0x18a, start a run of menu_pop_up values
   * that stays consecutive up to 0x19f.
   */
  public static final int menu_pop_up_add = 0x7f020189;
  public static final int menu_pop_up_add_pressed = 0x7f02018a;
  // drawable/menu_pop_up_*.*
  public static final int menu_pop_up_attach = 0x7f02018b;
  public static final int menu_pop_up_attach_pressed = 0x7f02018c;
  public static final int menu_pop_up_camera = 0x7f02018d;
  public static final int menu_pop_up_camera_pressed = 0x7f02018e;
  // drawable/menu_pop_up_gallery*.*
  public static final int menu_pop_up_gallery = 0x7f02018f;
  public static final int menu_pop_up_gallery_pressed = 0x7f020190;
  // drawable/menu_pop_up_location*.*
  public static final int menu_pop_up_location = 0x7f020191;
  public static final int menu_pop_up_location_pressed = 0x7f020192;
  // drawable/menu_pop_up_microphone*.*
  public static final int menu_pop_up_microphone = 0x7f020193;
  public static final int menu_pop_up_microphone_pressed = 0x7f020194;
  public static final int menu_pop_up_more = 0x7f020195;
  public static final int menu_pop_up_more_pressed = 0x7f020196;
  public static final int menu_pop_up_sms = 0x7f020197;
  /**
   * The sms trio puts disabled between base and pressed: menu_pop_up_sms is 0x197, disabled 0x198
   * and pressed 0x199, so pressed is base plus 2 here.
   */
  public static final int menu_pop_up_sms_disabled = 0x7f020198;
  public static final int menu_pop_up_sms_pressed = 0x7f020199;
  // drawable/menu_pop_up_text*.*
  public static final int menu_pop_up_text = 0x7f02019a;
  public static final int menu_pop_up_text_pressed = 0x7f02019b;
  // drawable/menu_pop_up_video*.*
  public static final int menu_pop_up_video = 0x7f02019c;
  /**
   * The video names interleave: menu_pop_up_video is 0x19c, video_gallery 0x19d,
   * video_gallery_pressed 0x19e and video_pressed 0x19f, so menu_pop_up_video_pressed is base plus
   * 3.
   */
  public static final int menu_pop_up_video_gallery = 0x7f02019d;
  public static final int menu_pop_up_video_gallery_pressed = 0x7f02019e;
  public static final int menu_pop_up_video_pressed = 0x7f02019f;
  public static final int menu_rates = 0x7f0201a0;
  // drawable/menu_recent_missed*.*
  public static final int menu_recent_missed = 0x7f0201a1;
  public static final int menu_recent_missed_selected = 0x7f0201a2;
  public static final int menu_recordings = 0x7f0201a3;
  // drawable/menu_rent*.*
  public static final int menu_rent = 0x7f0201a4;
  // drawable/menu_secure_conversation*.*
  public static final int menu_secure_conversation = 0x7f0201a5;
  /**
   * menu_secure_conversation is 0x1a5 and menu_settings 0x1a7, so 0x1a6 belongs to no field.
   */
  public static final int menu_settings = 0x7f0201a7;
  // drawable/menu_sms*.*
  public static final int menu_sms = 0x7f0201aa;
  /**
   * menu_settings at 0x1a7 is followed by menu_sms at 0x1aa, so 0x1a8 and 0x1a9 are held by no
   * field; the sms pair itself is adjacent.
   */
  public static final int menu_sms_pressed = 0x7f0201ab;
  // drawable/menu_stickers*.*
  public static final int menu_stickers = 0x7f0201ac;
  /**
   * The sticker quartet, 0x1ac to 0x1af, lists menu_stickers, open, open_pressed and pressed, so
   * menu_stickers_pressed is base plus 3.
   */
  public static final int menu_stickers_open = 0x7f0201ad;
  public static final int menu_stickers_open_pressed = 0x7f0201ae;
  public static final int menu_stickers_pressed = 0x7f0201af;
  public static final int menu_subscriptions = 0x7f0201b0;
  // drawable/menu_text*.*
  public static final int menu_text = 0x7f0201b1;
  public static final int menu_text_pressed = 0x7f0201b2;
  // drawable/menu_top_up*.*
  public static final int menu_top_up = 0x7f0201b3;
  /**
   * menu_video and its gallery names follow the pop-up layout: video at 0x1b4, video_gallery at
   * 0x1b5, video_gallery_pressed at 0x1b6 and video_pressed at 0x1b7, base plus 3 again.
   */
  public static final int menu_video = 0x7f0201b4;
  public static final int menu_video_gallery = 0x7f0201b5;
  public static final int menu_video_gallery_pressed = 0x7f0201b6;
  public static final int menu_video_pressed = 0x7f0201b7;
  // drawable/menu*_white.*
  public static final int menu_white = 0x7f0201b8;
  // drawable/message_*.*
  public static final int message_encrypted_left = 0x7f0201b9;
  /**
   * The ten message values run 0x1b9 to 0x1c2 without a gap. Only the encrypted and picture pairs
   * keep left and right adjacent; message_left at 0x1bb and message_right at 0x1c1 are six apart,
   * as are the two sms forms at 0x1bc and 0x1c2.
   */
  public static final int message_encrypted_right = 0x7f0201ba;
  public static final int message_left = 0x7f0201bb;
  public static final int message_left_sms = 0x7f0201bc;
  public static final int message_loudspeaker_off = 0x7f0201bd;
  public static final int message_loudspeaker_on = 0x7f0201be;
  public static final int message_picture_left = 0x7f0201bf;
  public static final int message_picture_right = 0x7f0201c0;
  public static final int message_right = 0x7f0201c1;
  public static final int message_right_sms = 0x7f0201c2;
  // drawable/messages_empty.*
  public static final int messages_empty = 0x7f0201c3;
  // drawable/messaging_*.*
  public static final int messaging_add_contact = 0x7f0201c4;
  /**
   * The eleven values from messaging_add_contact at 0x1c4 to messaging_phone at 0x1ce are
   * consecutive, and messaging_search, the two messaging_send forms and messaging_show_group
   * extend the run to 0x1d2.
   */
  public static final int messaging_credit_transfer = 0x7f0201c5;
  public static final int messaging_delete = 0x7f0201c6;
  public static final int messaging_export_conversation = 0x7f0201c7;
  public static final int messaging_gallery = 0x7f0201c8;
  public static final int messaging_gallery_remove = 0x7f0201c9;
  public static final int messaging_loudspeaker_off = 0x7f0201ca;
  public static final int messaging_loudspeaker_on = 0x7f0201cb;
  public static final int messaging_notification_off = 0x7f0201cc;
  public static final int messaging_notification_on = 0x7f0201cd;
  public static final int messaging_phone = 0x7f0201ce;
  // drawable/messaging_search*.*
  public static final int messaging_search = 0x7f0201cf;
  // drawable/messaging_send_*.*
  public static final int messaging_send_group_picture = 0x7f0201d0;
  public static final int messaging_send_my_picture = 0x7f0201d1;
  public static final int messaging_show_group = 0x7f0201d2;
  // drawable/minimize_dialpad*.*
  public static final int minimize_dialpad = 0x7f0201d3;
  // drawable/minus*.*
  public static final int minus = 0x7f0201d4;
  // drawable/missed_toggle_button_*.*
  public static final int missed_toggle_button_off = 0x7f0201d5;
  /**
   * The missed_toggle_button off and on forms take 0x1d5 and 0x1d6, after minimize_dialpad and
   * minus at 0x1d3 and 0x1d4.
   */
  public static final int missed_toggle_button_on = 0x7f0201d6;
  // drawable/mute_*.*
  public static final int mute_off = 0x7f0201d8;
  /**
   * mute_off is 0x1d8, leaving 0x1d7 unheld after missed_toggle_button_on. The mute quartet then
   * follows the off, off_pressed, on, on_pressed order up to 0x1db.
   */
  public static final int mute_off_pressed = 0x7f0201d9;
  public static final int mute_on = 0x7f0201da;
  public static final int mute_on_pressed = 0x7f0201db;
  /**
   * nav_message is 0x1dc and new_conversation 0x1dd, after which no_sticker takes 0x1df, so 0x1de
   * belongs to no field.
   */
  public static final int nav_message = 0x7f0201dc;
  // drawable/new_conversation*.*
  public static final int new_conversation = 0x7f0201dd;
  // drawable/no_sticker*.*
  public static final int no_sticker = 0x7f0201df;
  // drawable/notification_*.*
  public static final int notification_off = 0x7f0201e0;
  public static final int notification_on = 0x7f0201e1;
  // drawable/notifications_*.*
  public static final int notifications_off = 0x7f0201e2;
  /**
   * notification_off and notification_on, at 0x1e0 and 0x1e1, are separate from notifications_off
   * and notifications_on at 0x1e2 and 0x1e3; the singular and plural names hold different values.
   */
  public static final int notifications_on = 0x7f0201e3;
  // drawable/online*.*
  public static final int online = 0x7f0201e4;
  // drawable/open_contacts*.*
  public static final int open_contacts = 0x7f0201e5;
  // drawable/option_*.*
  public static final int option_delete = 0x7f0201e6;
  public static final int option_delete_pressed = 0x7f0201e7;
  public static final int option_gallery = 0x7f0201e8;
  public static final int pause = 0x7f0201e9;
  public static final int pause_dark = 0x7f0201ea;
  // drawable/phone_*.*
  public static final int phone = 0x7f0201eb;
  /**
   * phone at 0x1eb through phone_white_large at 0x1f3 are nine consecutive values; play then takes
   * 0x1f5, so 0x1f4 is held by no field.
   */
  public static final int phone_call_0 = 0x7f0201ec;
  public static final int phone_call_answer = 0x7f0201ed;
  public static final int phone_call_jump = 0x7f0201ee;
  public static final int phone_call_reject = 0x7f0201ef;
  public static final int phone_gold = 0x7f0201f0;
  public static final int phone_green = 0x7f0201f1;
  public static final int phone_white = 0x7f0201f2;
  public static final int phone_white_large = 0x7f0201f3;
  // drawable/play*.*
  public static final int play = 0x7f0201f5;
  // drawable/plus*.*
  public static final int plus = 0x7f0201f6;
  /**
   * plus, plus_button and plus_button_close take 0x1f6 to 0x1f8; present_bottom follows at 0x1fa,
   * leaving 0x1f9 unheld.
   */
  public static final int plus_button = 0x7f0201f7;
  public static final int plus_button_close = 0x7f0201f8;
  // drawable/present_*.*
  public static final int present_bottom = 0x7f0201fa;
  public static final int present_top = 0x7f0201fb;
  // drawable/progress_bar*.*
  public static final int progress_bar = 0x7f0201fc;
  // drawable/quality_*.*
  public static final int quality_1 = 0x7f0201fd;
  /**
   * quality_n is 0x1fd plus 2 times (n minus 1), with its white form one higher. For n = 2, 0x1fd
   * plus 2 is 0x1ff, and quality_2_white is 0x200. These values are separate from the
   * in_call_quality values.
   */
  public static final int quality_1_white = 0x7f0201fe;
  public static final int quality_2 = 0x7f0201ff;
  public static final int quality_2_white = 0x7f020200;
  public static final int quality_3 = 0x7f020201;
  public static final int quality_3_white = 0x7f020202;
  // drawable/quick_*.*
  public static final int quick_camera = 0x7f020204;
  /**
   * quality_3_white ends at 0x202 and quick_camera starts at 0x204, so 0x203 belongs to no field;
   * quick_cancel and quick_create then follow at 0x205 and 0x206.
   */
  public static final int quick_cancel = 0x7f020205;
  public static final int quick_create = 0x7f020206;
  /**
   * quick_create is 0x206 and quick_message_edit_text_shape is 0x208, so 0x207 is held by no
   * field; from here the quick values are consecutive up to 0x20e.
   */
  public static final int quick_message_edit_text_shape = 0x7f020208;
  public static final int quick_message_shape = 0x7f020209;
  public static final int quick_microphone = 0x7f02020a;
  public static final int quick_text = 0x7f02020b;
  public static final int quick_video = 0x7f02020c;
  public static final int quick_voicemail = 0x7f02020d;
  public static final int quick_voicemail_shape = 0x7f02020e;
  // drawable/recent*.*
  public static final int recent_inbound = 0x7f02020f;
  /**
   * The six recent values run 0x20f to 0x214 without a gap, so recent_missed is 0x210 and
   * recent_missed_outbound is 0x211.
   */
  public static final int recent_missed = 0x7f020210;
  public static final int recent_missed_outbound = 0x7f020211;
  public static final int recent_outbound = 0x7f020212;
  public static final int recent_received_message = 0x7f020213;
  public static final int recent_sent_message = 0x7f020214;
  // drawable/recents_*.*
  public static final int recents_blue = 0x7f020215;
  // drawable/recents_call*.*
  public static final int recents_call = 0x7f020216;
  // drawable/recents_close_menu*.*
  public static final int recents_close_menu = 0x7f020217;
  // drawable/recents_contact*.*
  public static final int recents_contact = 0x7f020219;
  // drawable/recents_delete*.*
  public static final int recents_delete = 0x7f02021b;
  // drawable/recents_empty*.*
  public static final int recents_empty = 0x7f02021d;
  // drawable/recents_info*.*
  public static final int recents_info = 0x7f02021e;
  // drawable/recents_message*.*
  public static final int recents_message = 0x7f02021f;
  // drawable/recents_more*.*
  public static final int recents_more = 0x7f020221;
  // drawable/recents_*.*
  public static final int recents_orange = 0x7f020222;
  /**
   * recents_blue is 0x215, but recents_orange, recents_purple and recents_red sit at 0x222 to
   * 0x224, with the call, close_menu, contact, delete, empty, info, message and more names between
   * them. Unlike the contacts and conversations colour sets, these four are not consecutive, and
   * no fixed offset from recents_blue reaches the others. Within that stretch, 0x218, 0x21a, 0x21c
   * and 0x220 belong to no field.
   */
  public static final int recents_purple = 0x7f020223;
  public static final int recents_red = 0x7f020224;
  // drawable/record_greeting_icon.*
  public static final int record_greeting_icon = 0x7f020225;
  // drawable/recording.*
  public static final int recording = 0x7f020226;
  // drawable/refresh*.*
  public static final int refresh = 0x7f020227;
  public static final int refresh_dark = 0x7f020228;
  public static final int refresh_large = 0x7f020229;
  public static final int refresh_white = 0x7f02022a;
  // drawable/registration_*.*
  public static final int registration_bg = 0x7f02022b;
  /**
   * The twelve registration values run 0x22b to 0x236 with no gap.
   * registration_button_background_pressed is one above registration_button_background, and the
   * disabled form is one above that.
   */
  public static final int registration_button_background = 0x7f02022c;
  public static final int registration_button_background_pressed = 0x7f02022d;
  public static final int registration_button_disabled = 0x7f02022e;
  public static final int registration_document_number = 0x7f02022f;
  public static final int registration_key_input = 0x7f020230;
  public static final int registration_location = 0x7f020231;
  public static final int registration_logo = 0x7f020232;
  public static final int registration_logo_shadow = 0x7f020233;
  public static final int registration_phone_number = 0x7f020234;
  public static final int registration_tick = 0x7f020235;
  public static final int registration_voucher = 0x7f020236;
  // drawable/rejoin.*
  public static final int rejoin = 0x7f020237;
  // drawable/resend*.*
  public static final int resend = 0x7f020239;
  // drawable/restore_dialpad*.*
  public static final int restore_dialpad = 0x7f02023a;
  // drawable/rounded_corners.*
  public static final int rounded_corners = 0x7f02023b;
  // drawable/search*.*
  public static final int search = 0x7f02023c;
  // drawable/search_edittext*.*
  public static final int search_edittext = 0x7f02023e;
  // drawable/search_pressed*.*
  public static final int search_pressed = 0x7f02023f;
  // drawable/search_selected*.*
  public static final int search_selected = 0x7f020240;
  // drawable/secure_call.*
  public static final int secure_call = 0x7f020241;
  // drawable/secure_selected.*
  public static final int secure_selected = 0x7f020242;
  /**
   * After rejoin at 0x237 the run skips 0x238 to reach resend at 0x239. restore_dialpad,
   * rounded_corners and search follow at 0x23a to 0x23c, and 0x23d is held by no field before
   * search_edittext at 0x23e. secure_selected and secure_unselected are adjacent at 0x242 and
   * 0x243.
   */
  public static final int secure_unselected = 0x7f020243;
  // drawable/send*.*
  public static final int send = 0x7f020244;
  public static final int send_credit = 0x7f020245;
  public static final int send_group_picture = 0x7f020246;
  public static final int send_my_picture = 0x7f020247;
  /**
   * send_secure is 0x249, so 0x248 belongs to no field, and send_secure is not send_my_picture
   * plus one.
   */
  public static final int send_secure = 0x7f020249;
  // drawable/settings*.*
  public static final int settings = 0x7f02024a;
  /**
   * The settings quartet runs 0x24a to 0x24d, with the pressed form last, at base plus 3.
   */
  public static final int settings_dark = 0x7f02024b;
  public static final int settings_light = 0x7f02024c;
  public static final int settings_pressed = 0x7f02024d;
  // drawable/show_dialpad*.*
  public static final int show_dialpad = 0x7f02024e;
  /**
   * show_dialpad and show_dialpad_pressed, at 0x24e and 0x24f, are separate from
   * in_call_show_dialpad at 0x150 and its pressed form at 0x152.
   */
  public static final int show_dialpad_pressed = 0x7f02024f;
  // drawable/show_password*.*
  public static final int show_password = 0x7f020250;
  public static final int show_password_active = 0x7f020251;
  // drawable/show_settings.*
  public static final int show_settings = 0x7f020252;
  // drawable/splash*.*
  public static final int splash = 0x7f020253;
  // drawable/status_bar_*.*
  public static final int status_bar = 0x7f020255;
  /**
   * splash is 0x253 and status_bar 0x255, leaving 0x254 unheld. The status_bar trio then runs to
   * 0x257, and status_bar_settings takes 0x25a, so 0x258 and 0x259 belong to no field.
   */
  public static final int status_bar_light = 0x7f020256;
  public static final int status_bar_orange = 0x7f020257;
  // drawable/status_bar_settings*.*
  public static final int status_bar_settings = 0x7f02025a;
  // drawable/sticker_store*.*
  public static final int sticker_store = 0x7f02025b;
  // drawable/stream_video*.*
  public static final int stream_video = 0x7f02025c;
  // drawable/tab_*.*
  public static final int tab_background_orange = 0x7f02025e;
  /**
   * sticker_store and stream_video take 0x25b and 0x25c, 0x25d is held by no field, and
   * tab_background_orange is 0x25e. tab_browser_selected then jumps to 0x261, leaving 0x25f and
   * 0x260 unheld as well.
   */
  public static final int tab_browser_selected = 0x7f020261;
  public static final int tab_browser_unselected = 0x7f020262;
  /**
   * Each tab selected form sits one below its unselected form: browser at 0x261 and 0x262,
   * contacts at 0x263 and 0x264, conversations at 0x265 and 0x266, recents at 0x26c and 0x26d,
   * settings at 0x270 and 0x271, travel at 0x273 and 0x274.
   */
  public static final int tab_contacts_selected = 0x7f020263;
  public static final int tab_contacts_unselected = 0x7f020264;
  public static final int tab_conversations_selected = 0x7f020265;
  public static final int tab_conversations_unselected = 0x7f020266;
  public static final int tab_dialpad_call = 0x7f020267;
  /**
   * tab_dialpad_call is 0x267 and tab_dialpad_delete 0x269, so 0x268 belongs to no field.
   */
  public static final int tab_dialpad_delete = 0x7f020269;
  public static final int tab_indicator = 0x7f02026a;
  public static final int tab_pressed = 0x7f02026b;
  public static final int tab_recents_selected = 0x7f02026c;
  public static final int tab_recents_unselected = 0x7f02026d;
  public static final int tab_selected = 0x7f02026e;
  public static final int tab_settings_gift = 0x7f02026f;
  public static final int tab_settings_selected = 0x7f020270;
  public static final int tab_settings_unselected = 0x7f020271;
  public static final int tab_settings_warning = 0x7f020272;
  public static final int tab_travel_selected = 0x7f020273;
  public static final int tab_travel_unselected = 0x7f020274;
  /**
   * tab_unselected is 0x275, and 0x276 is held by no field before text_edit_border at 0x277. The
   * plain tab_selected, at 0x26e, is not next to it.
   */
  public static final int tab_unselected = 0x7f020275;
  // drawable/text_edit_border*.*
  public static final int text_edit_border = 0x7f020277;
  // drawable/tick*.*
  public static final int tick = 0x7f020278;
  public static final int tick_white = 0x7f020279;
  // drawable/time*.*
  public static final int time_white = 0x7f02027a;
  // drawable/timed_message*.*
  public static final int timed_message = 0x7f02027b;
  // drawable/toggle_button_*.*
  public static final int toggle_button_off = 0x7f02027c;
  /**
   * toggle_button_off and toggle_button_on are 0x27c and 0x27d, off before on, and top_up follows
   * at 0x27e.
   */
  public static final int toggle_button_on = 0x7f02027d;
  // drawable/top_up*.*
  public static final int top_up = 0x7f02027e;
  // drawable/user_option_*.*
  public static final int user_option_edit_name = 0x7f020281;
  /**
   * top_up is 0x27e and user_option_edit_name 0x281, so 0x27f and 0x280 belong to no field; the
   * five user_option values then run consecutively up to 0x285.
   */
  public static final int user_option_ringback_listen = 0x7f020282;
  public static final int user_option_ringback_record = 0x7f020283;
  public static final int user_option_voicemail_listen = 0x7f020284;
  public static final int user_option_voicemail_record = 0x7f020285;
  // drawable/voicemail_*.*
  public static final int voicemail_orange = 0x7f02028b;
  /**
   * user_option_voicemail_record ends at 0x285 and voicemail_orange is 0x28b, so the five values
   * 0x286 through 0x28a are held by no field. voicemail_pause and voicemail_play follow at 0x28c
   * and 0x28d.
   */
  public static final int voicemail_pause = 0x7f02028c;
  public static final int voicemail_play = 0x7f02028d;
  /**
   * voicemail_play is 0x28d and voicemail_white 0x290, so 0x28e and 0x28f belong to no field;
   * voicemail_white_large then sits one above, at 0x291.
   */
  public static final int voicemail_white = 0x7f020290;
  public static final int voicemail_white_large = 0x7f020291;
  // drawable/webview_*.*
  public static final int webview_back = 0x7f020293;
  /**
   * webview_back is 0x293, after 0x292, which no field holds, and the load_failed and loading
   * forms follow at 0x294 and 0x295.
   */
  public static final int webview_load_failed = 0x7f020294;
  public static final int webview_loading = 0x7f020295;
  // drawable/welcome_*.*
  public static final int welcome_1 = 0x7f020297;
  /**
   * welcome_n is 0x296 plus n for n from 1 to 3, and 0x296 itself belongs to no field: welcome_1
   * is 0x297 and welcome_2 is 0x298.
   */
  public static final int welcome_2 = 0x7f020298;
  /**
   * welcome_3, at 0x7f020299, is the largest value in the class, so every constant falls between
   * 0x7f020000 and 0x7f020299, a span of 0x29a low halves of which only some are held.
   */
  public static final int welcome_3 = 0x7f020299;
}
