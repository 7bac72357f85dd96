/*
 * Maps each name to a distinct int. The values start at 2130903040 and rise by exactly one per
 * field in declaration order, up to 2130903278, so a field's value is 2130903040 plus its
 * zero-based position. For example, call is at position 40, which gives 2130903040 + 40 =
 * 2130903080. The fields are compile-time constants that javac inlines into their users. Inserting
 * a field mid-list under this scheme would shift every later value, and callers would only see the
 * shift once recompiled.
 */
package com.peltadex.android.horizoncalllibrary;

public final class LayoutResources
{
	/**
	 * This is the lowest value in the class. The abbey_ fields occupy the unbroken run 2130903040
	 * to 2130903060.
	 */
	public static final int abbey_contact_filter = 2130903040;

	public static final int abbey_dialog_add_conference_user = 2130903041;

	public static final int abbey_dialog_cancel_mp3_record = 2130903042;

	public static final int abbey_dialog_change_password = 2130903043;

	public static final int abbey_dialog_confirm_cancel = 2130903044;

	public static final int abbey_dialog_double_entry = 2130903045;

	public static final int abbey_dialog_enable_secure_conversation = 2130903046;

	public static final int abbey_dialog_entry = 2130903047;

	public static final int abbey_dialog_entry_username = 2130903048;

	public static final int abbey_dialog_group_invite = 2130903049;

	public static final int abbey_dialog_menu = 2130903050;

	public static final int abbey_dialog_ok = 2130903051;

	public static final int abbey_dialog_out_of_credit = 2130903052;

	public static final int abbey_dialog_password_entry = 2130903053;

	public static final int abbey_dialog_play_advert = 2130903054;

	public static final int abbey_dialog_prompt_conference_charges = 2130903055;

	public static final int abbey_dialog_record_greeting = 2130903056;

	public static final int abbey_dialog_refer_conference_charges = 2130903057;

	public static final int abbey_dialog_secure_conversation = 2130903058;

	public static final int abbey_messaging_options = 2130903059;

	public static final int abbey_user_options = 2130903060;

	public static final int active_adverts_fragment = 2130903061;

	public static final int activity_for_tests = 2130903062;

	public static final int advert_fullscreen = 2130903063;

	public static final int advert_listitem = 2130903064;

	public static final int advert_listitem_new = 2130903065;

	public static final int advert_messaging = 2130903066;

	public static final int advert_popup = 2130903067;

	public static final int adverts = 2130903068;

	public static final int adverts_help_fragment = 2130903069;

	public static final int alertdialog = 2130903070;

	public static final int back = 2130903071;

	public static final int button_in_call_quickpic = 2130903072;

	public static final int button_onlinestatus = 2130903073;

	public static final int button_registration = 2130903074;

	public static final int button_timed_message = 2130903075;

	public static final int button_toggle_secure_call = 2130903076;

	public static final int button_toggle_secure_messaging = 2130903077;

	public static final int button_toggle_video_call = 2130903078;

	public static final int button_topup_status = 2130903079;

	/**
	 * call and the four call_ fields after it take 2130903080 to 2130903084, so call + 1 is
	 * call_loudspeaker and call + 4 is call_show_dialpad.
	 */
	public static final int call = 2130903080;

	public static final int call_loudspeaker = 2130903081;

	public static final int call_mute = 2130903082;

	public static final int call_set_quality = 2130903083;

	public static final int call_show_dialpad = 2130903084;

	public static final int coach_marks = 2130903085;

	public static final int coach_marks_gift_centre = 2130903086;

	public static final int coach_marks_secure_messaging = 2130903087;

	public static final int conference_add_contact = 2130903088;

	public static final int conference_add_user = 2130903089;

	public static final int conference_ringing = 2130903090;

	public static final int conference_user_list_item = 2130903091;

	public static final int conference_users = 2130903092;

	public static final int consumed_adverts_fragment = 2130903093;

	public static final int contact_fragment_display = 2130903094;

	public static final int contact_history = 2130903095;

	public static final int contact_history_listitem = 2130903096;

	public static final int contact_list_header = 2130903097;

	public static final int contacts = 2130903098;

	public static final int contacts_checkbox_list_item = 2130903099;

	public static final int contacts_chooser = 2130903100;

	public static final int contacts_favourite_item = 2130903101;

	public static final int contacts_list_item = 2130903102;

	public static final int country_code_prompt = 2130903103;

	public static final int dialpad = 2130903104;

	/**
	 * dialpad_0 through dialpad_9 are consecutive and in digit order (2130903105 to 2130903114),
	 * so dialpad_0 + d gives the field for digit d. For d = 7 that is 2130903112, the value of
	 * dialpad_7. The relation holds only for d from 0 to 9: dialpad_0 + 10 is dialpad_add_contact.
	 */
	public static final int dialpad_0 = 2130903105;

	public static final int dialpad_1 = 2130903106;

	public static final int dialpad_2 = 2130903107;

	public static final int dialpad_3 = 2130903108;

	public static final int dialpad_4 = 2130903109;

	public static final int dialpad_5 = 2130903110;

	public static final int dialpad_6 = 2130903111;

	public static final int dialpad_7 = 2130903112;

	public static final int dialpad_8 = 2130903113;

	public static final int dialpad_9 = 2130903114;

	public static final int dialpad_add_contact = 2130903115;

	public static final int dialpad_asterisk = 2130903116;

	public static final int dialpad_call = 2130903117;

	public static final int dialpad_delete = 2130903118;

	public static final int dialpad_hash = 2130903119;

	public static final int dialpad_incall = 2130903120;

	public static final int dialpad_old = 2130903121;

	public static final int download_popupwin = 2130903122;

	public static final int dummy = 2130903123;

	public static final int ecocash_topup = 2130903124;

	public static final int edittext_border = 2130903125;

	public static final int edittext_filter = 2130903126;

	public static final int edittext_with_delete = 2130903127;

	/**
	 * The from and to fields here are adjacent, 2130903128 and 2130903129, so the to value is the
	 * from value plus one.
	 */
	public static final int encrypted_voicemail_from_listitem = 2130903128;

	public static final int encrypted_voicemail_to_listitem = 2130903129;

	public static final int favourite_contact = 2130903130;

	public static final int favourite_contacts = 2130903131;

	public static final int floating_menu = 2130903132;

	public static final int floating_menu_popup = 2130903133;

	public static final int fragment_pager = 2130903134;

	public static final int friend_toggle_button = 2130903135;

	public static final int gift_centre = 2130903136;

	public static final int gift_centre_preview = 2130903137;

	public static final int google_in_app_purchases = 2130903138;

	public static final int google_product_listitem = 2130903139;

	public static final int group_member_listitem = 2130903140;

	public static final int group_member_options_listitem = 2130903141;

	public static final int group_menu = 2130903142;

	public static final int horizon_appwidget = 2130903143;

	/**
	 * The in_call_ fields form their own run, 2130903144 to 2130903152, separate from the call_
	 * run. For example, call_mute is 2130903082 while in_call_mute is 2130903146, so the two
	 * families are different values and not aliases.
	 */
	public static final int in_call_loudspeaker = 2130903144;

	public static final int in_call_minus = 2130903145;

	public static final int in_call_mute = 2130903146;

	public static final int in_call_participants = 2130903147;

	public static final int in_call_plus = 2130903148;

	public static final int in_call_record = 2130903149;

	public static final int in_call_rejoin = 2130903150;

	public static final int in_call_set_quality = 2130903151;

	public static final int in_call_show_dialpad = 2130903152;

	public static final int lean_browser_view = 2130903153;

	public static final int list_footer = 2130903154;

	public static final int loading_group_members = 2130903155;

	public static final int main = 2130903156;

	public static final int menu_button_appfriend = 2130903157;

	public static final int menu_button_keypad = 2130903158;

	public static final int menu_button_search = 2130903159;

	public static final int message_contacts = 2130903160;

	public static final int message_contacts_list_item = 2130903161;

	public static final int message_conversations = 2130903162;

	public static final int message_conversations_list_footer = 2130903163;

	public static final int message_conversations_list_item = 2130903164;

	public static final int message_conversations_options_listitem = 2130903165;

	public static final int message_conversations_two_panes = 2130903166;

	/**
	 * Each typed from/to pair in this block is adjacent, with to = from + 1. Email is 2130903167
	 * and 2130903168, encrypted 2130903169 and 2130903170, picture 2130903174 and 2130903175, sms
	 * 2130903177 and 2130903178, and sticker 2130903179 and 2130903180.
	 */
	public static final int message_email_from_listitem = 2130903167;

	public static final int message_email_to_listitem = 2130903168;

	public static final int message_encrypted_from_listitem = 2130903169;

	public static final int message_encrypted_to_listitem = 2130903170;

	/**
	 * The plain pair breaks that pattern: message_from_listitem is 2130903171 but
	 * message_to_listitem is 2130903181, ten apart, so from + 1 here gives
	 * message_group_admin_listitem instead.
	 */
	public static final int message_from_listitem = 2130903171;

	public static final int message_group_admin_listitem = 2130903172;

	public static final int message_invite_listitem = 2130903173;

	public static final int message_picture_from_listitem = 2130903174;

	public static final int message_picture_to_listitem = 2130903175;

	public static final int message_popup_dialog = 2130903176;

	public static final int message_sms_from_listitem = 2130903177;

	public static final int message_sms_to_listitem = 2130903178;

	public static final int message_sticker_from_listitem = 2130903179;

	public static final int message_sticker_to_listitem = 2130903180;

	public static final int message_to_listitem = 2130903181;

	public static final int messaging = 2130903182;

	public static final int messaging_background = 2130903183;

	public static final int messaging_options = 2130903184;

	public static final int missed_calls_toggle_button = 2130903185;

	public static final int missed_toggle_button_on = 2130903186;

	public static final int more = 2130903187;

	public static final int new_register = 2130903188;

	public static final int popup_invite = 2130903189;

	public static final int provisioning = 2130903190;

	public static final int quick_all_contacts_chooser = 2130903191;

	public static final int quick_contact_chooser = 2130903192;

	public static final int quick_message_floating_menu = 2130903193;

	public static final int quick_messages = 2130903194;

	public static final int quick_voicemails = 2130903195;

	public static final int recents = 2130903196;

	public static final int recents_list_footer = 2130903197;

	public static final int recents_listitem = 2130903198;

	public static final int recents_options_listitem = 2130903199;

	public static final int recents_unused = 2130903200;

	public static final int recording_listitem = 2130903201;

	public static final int refresh = 2130903202;

	/**
	 * register is 2130903203 and register_1 to register_3 follow at 2130903204 to 2130903206, so
	 * register + n equals register_n for n from 1 to 3. Adding 4 reaches register_country_chooser.
	 */
	public static final int register = 2130903203;

	public static final int register_1 = 2130903204;

	public static final int register_2 = 2130903205;

	public static final int register_3 = 2130903206;

	public static final int register_country_chooser = 2130903207;

	public static final int register_promotion_flipper = 2130903208;

	public static final int register_start = 2130903209;

	public static final int reregister = 2130903210;

	public static final int ringing = 2130903211;

	public static final int rounded_edge = 2130903212;

	public static final int select_stickers = 2130903213;

	public static final int select_topup = 2130903214;

	public static final int settings = 2130903215;

	public static final int settings_call = 2130903216;

	public static final int settings_main = 2130903217;

	public static final int settings_privacy = 2130903218;

	public static final int settings_recordings = 2130903219;

	public static final int show_advert_fullscreen = 2130903220;

	public static final int side_index_item = 2130903221;

	public static final int spinner_caller_ids = 2130903222;

	public static final int spinner_caller_ids_textview = 2130903223;

	public static final int spinner_country_code = 2130903224;

	public static final int splash = 2130903225;

	public static final int status_delete = 2130903226;

	public static final int sticker_set_tab = 2130903227;

	public static final int sticker_store = 2130903228;

	public static final int sticker_store_banner = 2130903229;

	public static final int sticker_store_listitem = 2130903230;

	public static final int stickers_menu = 2130903231;

	public static final int suggested_contacts_list_item = 2130903232;

	/**
	 * Each tab_adverts_ field is followed by its _selected form at one higher. For example,
	 * tab_adverts_completed is 2130903235 and tab_adverts_completed_selected is 2130903236.
	 */
	public static final int tab_adverts_available = 2130903233;

	public static final int tab_adverts_available_selected = 2130903234;

	public static final int tab_adverts_completed = 2130903235;

	public static final int tab_adverts_completed_selected = 2130903236;

	public static final int tab_adverts_how = 2130903237;

	public static final int tab_adverts_how_selected = 2130903238;

	/**
	 * The browser, contacts and conversations tab groups each take four consecutive values in the
	 * order blue, orange, purple, red. Browser runs 2130903239 to 2130903242, contacts 2130903243
	 * to 2130903246 and conversations 2130903247 to 2130903250. So tab_contacts_blue + 3 is
	 * 2130903246, tab_contacts_red.
	 */
	public static final int tab_browser_blue = 2130903239;

	public static final int tab_browser_orange = 2130903240;

	public static final int tab_browser_purple = 2130903241;

	public static final int tab_browser_red = 2130903242;

	public static final int tab_contacts_blue = 2130903243;

	public static final int tab_contacts_orange = 2130903244;

	public static final int tab_contacts_purple = 2130903245;

	public static final int tab_contacts_red = 2130903246;

	public static final int tab_conversations_blue = 2130903247;

	public static final int tab_conversations_orange = 2130903248;

	public static final int tab_conversations_purple = 2130903249;

	public static final int tab_conversations_red = 2130903250;

	/**
	 * The three fields from here to tab_layout take 2130903251 to 2130903253. This splits the
	 * colour groups, so tab_conversations_red + 1 is tab_dialpad, and the recents group starts at
	 * 2130903254.
	 */
	public static final int tab_dialpad = 2130903251;

	public static final int tab_dialpad_delete = 2130903252;

	public static final int tab_layout = 2130903253;

	/**
	 * The recents colours keep the blue, orange, purple, red order at 2130903254 to 2130903257, so
	 * tab_recents_blue + 3 is tab_recents_red.
	 */
	public static final int tab_recents_blue = 2130903254;

	public static final int tab_recents_orange = 2130903255;

	public static final int tab_recents_purple = 2130903256;

	public static final int tab_recents_red = 2130903257;

	public static final int textview_border = 2130903258;

	public static final int textview_error = 2130903259;

	public static final int timed_message_menu = 2130903260;

	public static final int title_main = 2130903261;

	public static final int topup = 2130903262;

	public static final int travel_fragment = 2130903263;

	public static final int view_email = 2130903264;

	/**
	 * viewcontact at 2130903265 is followed by its header item, list item and divider at
	 * 2130903266, 2130903267 and 2130903268.
	 */
	public static final int viewcontact = 2130903265;

	public static final int viewcontact_headeritem = 2130903266;

	public static final int viewcontact_listitem = 2130903267;

	public static final int viewcontact_listitem_divider = 2130903268;

	/**
	 * This pair is adjacent, 2130903269 and 2130903270, unlike the plain message pair.
	 */
	public static final int voicemail_from_listitem = 2130903269;

	public static final int voicemail_to_listitem = 2130903270;

	public static final int voucher_topup = 2130903271;

	public static final int webview = 2130903272;

	public static final int webview_fragment = 2130903273;

	/**
	 * welcome is 2130903274 and welcome_1 to welcome_3 follow at 2130903275 to 2130903277, so
	 * welcome + n equals welcome_n for n from 1 to 3.
	 */
	public static final int welcome = 2130903274;

	public static final int welcome_1 = 2130903275;

	public static final int welcome_2 = 2130903276;

	public static final int welcome_3 = 2130903277;

	/**
	 * This is the highest value in the class, 2130903278; no field here is above it.
	 */
	public static final int widget_configure = 2130903278;

}
