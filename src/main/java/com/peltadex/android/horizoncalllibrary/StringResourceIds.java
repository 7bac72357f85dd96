/*
 * Collects the integer ids of the call library's string resources as public static final int
 * fields on one final class that has no methods and no state, so nothing has to be called or
 * initialised before a field is read. The fields are listed by name in ASCII order, with
 * upper-case names first and lower-case names such as about_page after them. Their values do not
 * follow that order: they form several contiguous runs that interleave across the file. Each
 * initializer is a constant expression, so javac copies the value into every class that reads it,
 * and a changed value reaches those classes only when they are recompiled. The 1015 fields take
 * values from 2131230720 to 2131231734, a span of exactly 1015.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Resource ids of the library's string resources.
 */
public final class StringResourceIds {

	/**
	 * Opens the highest run of values. From 2131231659 here the ids rise by one per name through
	 * Crash_Report_Email_Address, DNS_Overrides, the six Preference_ fields, Text_SMSInvite_Url
	 * and then each lower-case name from about_page to validate_receipt_page at 2131231734. The
	 * class is final and declares no constructor, so the compiler supplies a public no-argument
	 * one; an instance would carry no data, and the fields are read through the class name. Being
	 * constant variables, any of these fields can also serve as a case label in a switch.
	 */
	public static final int Auto_Quality_Switching = 2131231659;

	/**
	 * This one sits in the top run at 2131231660, but its siblings Crash_Report_Email_Subject and
	 * Crash_Report_Message are at 2131230752 and 2131230753. None of the three crash-report ids
	 * can be reached from another by adding a fixed offset, so code that needs all three must name
	 * each field.
	 */
	public static final int Crash_Report_Email_Address = 2131231660;

	/**
	 * Continues the main run. That run starts at 2131230720 with the common_ names near the end of
	 * the file, climbs to common_signin_button_text_long at 2131230751, and reaches this field at
	 * 2131230752. Within that run the lower-case common_ names come before the upper-case ones,
	 * which is the opposite of the order in this file.
	 */
	public static final int Crash_Report_Email_Subject = 2131230752;

	public static final int Crash_Report_Message = 2131230753;

	public static final int DNS_Overrides = 2131231661;

	/**
	 * Dot, Hyphen, Left_Parentheses, Plus and Right_Parentheses hold ids of string resources, not
	 * the characters themselves. Reading one of them gives only an int such as 2131230754, and the
	 * text has to come from a resource lookup on that id. Concatenating the field into a string
	 * inserts the number instead of the symbol.
	 */
	public static final int Dot = 2131230754;

	/**
	 * This is a separate constant from Error_Out_Of_Credit_Message: the value here is 2131230755
	 * and that one is 2131231504. The two names differ in a single letter, so code that picks one
	 * shows a different resource from code that picks the other. A text search for either spelling
	 * misses the uses of the other.
	 */
	public static final int Errir_Out_Of_Credit_Message = 2131230755;

	public static final int Error_Accept_Terms_And_Conditions = 2131230756;

	public static final int Error_Account_In_Use = 2131230757;

	public static final int Error_Audio_Error = 2131230758;

	public static final int Error_Busy = 2131230759;

	public static final int Error_Call_In_Progress = 2131230760;

	public static final int Error_Cancel = 2131230761;

	public static final int Error_Cancelled = 2131230762;

	public static final int Error_Cannot_Connect = 2131230763;

	public static final int Error_Credit_Expired = 2131230764;

	/**
	 * Shows why an id can never be derived from its neighbour in the file. This field holds
	 * 2131231503, while Error_Credit_Expired above holds 2131230764 and Error_Download_Failed
	 * below holds 2131230765. Adding 1 to Error_Credit_Expired therefore lands on
	 * Error_Download_Failed, not on this message.
	 */
	public static final int Error_Credit_Expired_Message = 2131231503;

	public static final int Error_Download_Failed = 2131230765;

	/**
	 * Starts the contiguous run 2131231595 to 2131231658. It continues with TEXT_Update at
	 * 2131231596 and a group of Text_ names, then the lower-case names from app_tip to userExt,
	 * and it ends one below Auto_Quality_Switching. Only 6 of the 72 Error_ fields lie outside the
	 * main run's block from 2131230756 to 2131230821; this is one of them.
	 */
	public static final int Error_Enter_Group_Name = 2131231595;

	public static final int Error_Error = 2131230766;

	public static final int Error_Exceeded_Max_Upload_File_Size = 2131230767;

	public static final int Error_GPS_Top_Up_Blocked = 2131230768;

	public static final int Error_GPS_Top_Up_Disabled = 2131230769;

	public static final int Error_Id_Number_Too_Short = 2131230770;

	public static final int Error_Insufficient_Credit = 2131230771;

	public static final int Error_Insufficient_Credit_Expired = 2131230772;

	public static final int Error_Invalid_Billing_Id = 2131230773;

	public static final int Error_Invalid_Country_Code = 2131230774;

	public static final int Error_Invalid_Email = 2131230775;

	public static final int Error_Invalid_Licence = 2131230776;

	public static final int Error_Invalid_Number = 2131230777;

	public static final int Error_Invalid_Token = 2131230778;

	public static final int Error_Invalid_Voicemail_Title = 2131230779;

	public static final int Error_Invalid_Voucher_Format = 2131230780;

	public static final int Error_Licence_Check_Failed = 2131230781;

	public static final int Error_Login = 2131230782;

	public static final int Error_Network_Error = 2131230783;

	public static final int Error_No_Answer = 2131230784;

	public static final int Error_No_Connection = 2131230785;

	/**
	 * Starts another contiguous run, 2131231576 to 2131231594. It goes on through
	 * Error_Out_of_Credit, Menu_Filter_Contacts and a set of Text_ names such as Text_Made_Admin
	 * and Text_Owner_Settings, and ends at app_name. The run before it ends one lower, at
	 * Text_Wrong_Password (2131231575).
	 */
	public static final int Error_No_Credit = 2131231576;

	public static final int Error_No_Items = 2131230786;

	public static final int Error_No_Progress = 2131230787;

	public static final int Error_No_Route = 2131230788;

	public static final int Error_No_Token = 2131230789;

	public static final int Error_No_UDP_Received = 2131230790;

	public static final int Error_Not_Allowed = 2131230791;

	public static final int Error_Not_Available = 2131230792;

	public static final int Error_Not_Found = 2131230793;

	public static final int Error_Not_Trusted = 2131230794;

	/**
	 * Differs from Error_Out_of_Credit further down only in the case of one letter. Java
	 * identifiers are case-sensitive, so both compile side by side with different values:
	 * 2131230795 here and 2131231577 there. An editor completion can quietly choose either one,
	 * and the compiler will not notice.
	 */
	public static final int Error_Out_Of_Credit = 2131230795;

	/**
	 * Sits with Error_Credit_Expired_Message (2131231503) and Error_Secure_Conversation_Failed
	 * (2131231505) in the run that begins at Text_Please_Enter_file_name (2131231502). Its value
	 * of 2131231504 is far from both Error_Out_Of_Credit (2131230795) and
	 * Errir_Out_Of_Credit_Message (2131230755).
	 */
	public static final int Error_Out_Of_Credit_Message = 2131231504;

	public static final int Error_Out_of_Credit = 2131231577;

	public static final int Error_Phone_Not_Registered = 2131230796;

	public static final int Error_Phone_Number_Too_Short = 2131230797;

	public static final int Error_Playback = 2131230798;

	public static final int Error_Recording_Voicemail = 2131230799;

	public static final int Error_Reg_Code_Too_Short = 2131230800;

	public static final int Error_SD_Card = 2131230801;

	public static final int Error_Secure_Conversation_Failed = 2131231505;

	public static final int Error_Select_Members = 2131230802;

	public static final int Error_Server_Error = 2131230803;

	public static final int Error_Session_Expired = 2131230804;

	public static final int Error_Sync_Failed = 2131230805;

	public static final int Error_Terminal_Not_Registered = 2131230806;

	public static final int Error_Terminal_Offline = 2131230807;

	public static final int Error_Token_Expired = 2131230808;

	public static final int Error_Try_Again = 2131230809;

	public static final int Error_Unable_To_Join = 2131230810;

	public static final int Error_Unknown_Error = 2131230811;

	public static final int Error_Upload_Failed = 2131230812;

	/**
	 * Error_WrongVersion (2131230813) and Error_Wrong_Version (2131230821, further down) are two
	 * independent constants eight apart. Renaming, deleting or changing the value of one leaves
	 * each use of the other as it is, and a switch may list both as separate cases.
	 */
	public static final int Error_WrongVersion = 2131230813;

	public static final int Error_Wrong_Billing_Id = 2131230814;

	public static final int Error_Wrong_File_Format = 2131230815;

	public static final int Error_Wrong_IP = 2131230816;

	public static final int Error_Wrong_Instruction = 2131230817;

	public static final int Error_Wrong_PIN = 2131230818;

	public static final int Error_Wrong_Request = 2131230819;

	public static final int Error_Wrong_Session = 2131230820;

	public static final int Error_Wrong_Version = 2131230821;

	/**
	 * The digit names do not run in numeric order: Five is 2131230822, Four is 2131230823, One is
	 * 2131230847, Three is 2131231499, Two is 2131231500 and Zero is 2131231501. Adding 1 to One
	 * gives Plus at 2131230848, and adding 1 to Zero gives Text_Please_Enter_file_name at
	 * 2131231502. A table of digit labels must therefore name each field explicitly.
	 */
	public static final int Five = 2131230822;

	public static final int Four = 2131230823;

	public static final int Friendly_Name = 2131230824;

	public static final int Hyphen = 2131230825;

	public static final int Id_Number = 2131231506;

	public static final int Left_Parentheses = 2131230826;

	/**
	 * The Menu_ ids fill 2131230827 to 2131230846 in name order, except Menu_Filter_Contacts,
	 * which is 2131231578 in a later run. A loop over that range would miss it, and stepping one
	 * past the end reaches One at 2131230847, which is not a Menu_ id.
	 */
	public static final int Menu_Add_Contact = 2131230827;

	public static final int Menu_Add_Edit_Contact = 2131230828;

	public static final int Menu_Change_Background = 2131230829;

	public static final int Menu_Delete_Messages = 2131230830;

	public static final int Menu_Filter_Contacts = 2131231578;

	public static final int Menu_Groups = 2131230831;

	public static final int Menu_LeanBrowser = 2131230832;

	public static final int Menu_Loudspeaker_On_Off = 2131230833;

	public static final int Menu_Messaging_Disable_Notifications = 2131230834;

	public static final int Menu_Messaging_Enable_Notifications = 2131230835;

	public static final int Menu_MyAccount = 2131230836;

	public static final int Menu_New_Message = 2131230837;

	public static final int Menu_Online = 2131230838;

	public static final int Menu_Recall_Message = 2131230839;

	public static final int Menu_Remove_Background = 2131230840;

	public static final int Menu_Search = 2131230841;

	public static final int Menu_Set_Quality = 2131230842;

	public static final int Menu_Settings = 2131230843;

	public static final int Menu_Show_Keypad = 2131230844;

	public static final int Menu_TopUp = 2131230845;

	public static final int Menu_Tracker = 2131230846;

	public static final int One = 2131230847;

	public static final int Plus = 2131230848;

	/**
	 * The six Preference_ fields occupy 2131231662 to 2131231667, directly after DNS_Overrides at
	 * 2131231661. Like each field here, each one yields only an id. The string text stored under
	 * that id is not fixed by this class, so changing the text does not change the int.
	 */
	public static final int Preference_Default_Country_Locale = 2131231662;

	public static final int Preference_GCM_Identifier = 2131231663;

	public static final int Preference_Main_Class_Name = 2131231664;

	public static final int Preference_Provisioning_Class_Name = 2131231665;

	public static final int Preference_Ringtone = 2131231666;

	public static final int Preference_Store_Platform = 2131231667;

	/**
	 * Profile_Picture (2131230849), Text_Profile_Picture (2131231307) and
	 * Text_Registration_3_Profile_Picture (2131231351) are three distinct ids. Code that compares
	 * a stored id against one of them will not match the others.
	 */
	public static final int Profile_Picture = 2131230849;

	public static final int Recalled = 2131230850;

	public static final int Right_Parentheses = 2131230851;

	/**
	 * Each Surf__ name is followed by a partner ending in value whose id is exactly one higher:
	 * callincrementaltime is 2131230852 and its partner is 2131230853, and callmintime is
	 * 2131230854 with 2131230855. This holds for each pair from here to vmailminunits (2131230895
	 * and 2131230896).
	 */
	public static final int Surf__callincrementaltime = 2131230852;

	public static final int Surf__callincrementaltimevalue = 2131230853;

	public static final int Surf__callmintime = 2131230854;

	public static final int Surf__callmintimevalue = 2131230855;

	public static final int Surf__dataCoef = 2131230856;

	public static final int Surf__dataCoeftvalue = 2131230857;

	public static final int Surf__dateputinbox_server = 2131230858;

	public static final int Surf__dateputinbox_servervalue = 2131230859;

	public static final int Surf__dmCount = 2131230860;

	public static final int Surf__dmCountvalue = 2131230861;

	public static final int Surf__emailCount = 2131230862;

	public static final int Surf__emailCountvalue = 2131230863;

	public static final int Surf__emailminunits = 2131230864;

	public static final int Surf__emailminunitsvalue = 2131230865;

	public static final int Surf__hubSessionId = 2131230866;

	public static final int Surf__hubSessionIdvalue = 2131230867;

	public static final int Surf__mtc0 = 2131230868;

	public static final int Surf__mtc0value = 2131230869;

	public static final int Surf__mtc1 = 2131230870;

	public static final int Surf__mtc1value = 2131230871;

	public static final int Surf__mtc2 = 2131230872;

	public static final int Surf__mtc2value = 2131230873;

	/**
	 * Surf__ok has no partner, so the rule of adding 1 to get the value id fails here. Surf__ok is
	 * 2131230874, and adding 1 gives 2131230875, which is Surf__optionsSize and not a value entry.
	 * It is also separate from Surf_ok, which has a single underscore and the id 2131230938.
	 */
	public static final int Surf__ok = 2131230874;

	public static final int Surf__optionsSize = 2131230875;

	public static final int Surf__optionsSizevalue = 2131230876;

	public static final int Surf__origin = 2131230877;

	public static final int Surf__originvalue = 2131230878;

	public static final int Surf__smsminunits = 2131230879;

	public static final int Surf__smsminunitsvalue = 2131230880;

	public static final int Surf__surfminunits = 2131230881;

	public static final int Surf__surfminunitsvalue = 2131230882;

	public static final int Surf__tcpminunits = 2131230883;

	public static final int Surf__tcpminunitsvalue = 2131230884;

	public static final int Surf__textminunits = 2131230885;

	public static final int Surf__textminunitsvalue = 2131230886;

	public static final int Surf__tmCount = 2131230887;

	public static final int Surf__tmCountvalue = 2131230888;

	public static final int Surf__totalUnitsLeft = 2131230889;

	public static final int Surf__totalUnitsLeftvalue = 2131230890;

	public static final int Surf__udpminunits = 2131230891;

	public static final int Surf__udpminunitsvalue = 2131230892;

	public static final int Surf__vmailCount = 2131230893;

	public static final int Surf__vmailCountvalue = 2131230894;

	public static final int Surf__vmailminunits = 2131230895;

	public static final int Surf__vmailminunitsvalue = 2131230896;

	/**
	 * The single-underscore Surf_ names follow the double-underscore ones, starting at 2131230897
	 * and running to Surf_yahoo at 2131230985. The exceptions are Surf_answer2, Surf_answer3,
	 * Surf_question2 and Surf_question3, which lie at 2131231507 to 2131231510.
	 */
	public static final int Surf_about = 2131230897;

	public static final int Surf_action_settings = 2131230898;

	public static final int Surf_activiate = 2131230899;

	/**
	 * The numbered answers and questions cannot be walked by offset. Surf_answer1 is 2131230900
	 * but Surf_answer2 and Surf_answer3 are 2131231507 and 2131231508. Surf_question1 is
	 * 2131230940 while Surf_question2 and Surf_question3 are 2131231509 and 2131231510. Going from
	 * answer1 to answer2 is a jump of 607, not 1.
	 */
	public static final int Surf_answer1 = 2131230900;

	public static final int Surf_answer2 = 2131231507;

	public static final int Surf_answer3 = 2131231508;

	public static final int Surf_app_name = 2131230901;

	public static final int Surf_baidu = 2131230902;

	/**
	 * Surf_billingid and Surf_billingidvalue are a consecutive pair, 2131230903 and 2131230904.
	 * The same one-apart pattern holds for Surf_seckey1 to Surf_seckey3 and their value partners
	 * (2131230946 to 2131230951), for Surf_terminalid and Surf_terminalidtvalue (2131230966,
	 * 2131230967), for userext (2131230972, 2131230973) and for userpin (2131230974, 2131230975).
	 */
	public static final int Surf_billingid = 2131230903;

	public static final int Surf_billingidvalue = 2131230904;

	public static final int Surf_bookmarks = 2131230905;

	public static final int Surf_cancel = 2131230906;

	public static final int Surf_change = 2131230907;

	public static final int Surf_change_saveDirectory = 2131230908;

	public static final int Surf_choose_pic_compress_level = 2131230909;

	public static final int Surf_choose_search_engine = 2131230910;

	public static final int Surf_clear_data = 2131230911;

	public static final int Surf_delete = 2131230912;

	public static final int Surf_display_download_percentage = 2131230913;

	public static final int Surf_divider = 2131230914;

	public static final int Surf_download_style = 2131230915;

	public static final int Surf_edit = 2131230916;

	public static final int Surf_email = 2131230917;

	public static final int Surf_fp = 2131230918;

	public static final int Surf_google = 2131230919;

	public static final int Surf_hello_world = 2131230920;

	public static final int Surf_help = 2131230921;

	public static final int Surf_helptitle = 2131230922;

	public static final int Surf_history = 2131230923;

	public static final int Surf_loading = 2131230924;

	public static final int Surf_login = 2131230925;

	public static final int Surf_long_click_bookmark_title = 2131230926;

	public static final int Surf_long_click_history_title = 2131230927;

	public static final int Surf_menu_add_index = 2131230928;

	public static final int Surf_menu_back = 2131230929;

	public static final int Surf_menu_bookmark = 2131230930;

	public static final int Surf_menu_history = 2131230931;

	public static final int Surf_menu_login = 2131230932;

	public static final int Surf_menu_refresh = 2131230933;

	public static final int Surf_menu_settings = 2131230934;

	public static final int Surf_modify = 2131230935;

	public static final int Surf_netstate = 2131230936;

	public static final int Surf_next_step = 2131230937;

	public static final int Surf_ok = 2131230938;

	public static final int Surf_qq = 2131230939;

	public static final int Surf_question1 = 2131230940;

	public static final int Surf_question2 = 2131231509;

	public static final int Surf_question3 = 2131231510;

	public static final int Surf_receiveData = 2131230941;

	public static final int Surf_receiveWhiteListAndShortcuts = 2131230942;

	public static final int Surf_recommend = 2131230943;

	public static final int Surf_refresh = 2131230944;

	public static final int Surf_search = 2131230945;

	/**
	 * The three seckey pairs interleave key and value: seckey1 is 2131230946, seckey1value is
	 * 2131230947, seckey2 is 2131230948, and so on. The key id for index n is therefore 2131230946
	 * + 2(n − 1); for n = 3 that gives 2131230950, which is Surf_seckey3.
	 */
	public static final int Surf_seckey1 = 2131230946;

	public static final int Surf_seckey1value = 2131230947;

	public static final int Surf_seckey2 = 2131230948;

	public static final int Surf_seckey2value = 2131230949;

	public static final int Surf_seckey3 = 2131230950;

	public static final int Surf_seckey3value = 2131230951;

	public static final int Surf_setnetwork = 2131230952;

	public static final int Surf_settings = 2131230953;

	public static final int Surf_soso = 2131230954;

	public static final int Surf_start = 2131230955;

	public static final int Surf_startbtn = 2131230956;

	public static final int Surf_step1 = 2131230957;

	public static final int Surf_step2 = 2131230958;

	public static final int Surf_step4 = 2131230959;

	public static final int Surf_stepinto = 2131230960;

	public static final int Surf_support_cache = 2131230961;

	public static final int Surf_support_cookie = 2131230962;

	public static final int Surf_support_javascript = 2131230963;

	public static final int Surf_support_picture = 2131230964;

	public static final int Surf_support_zoom = 2131230965;

	/**
	 * Its partner is named Surf_terminalidtvalue, with the extra t, and that is the identifier
	 * callers must write. The values still follow the one-apart rule: 2131230966 here and
	 * 2131230967 for the partner.
	 */
	public static final int Surf_terminalid = 2131230966;

	public static final int Surf_terminalidtvalue = 2131230967;

	public static final int Surf_title = 2131230968;

	public static final int Surf_title_activity_main_view = 2131230969;

	public static final int Surf_todo = 2131230970;

	public static final int Surf_url_input = 2131230971;

	public static final int Surf_userext = 2131230972;

	public static final int Surf_userextvalue = 2131230973;

	public static final int Surf_userpin = 2131230974;

	public static final int Surf_userpinvalue = 2131230975;

	public static final int Surf_versioninfo = 2131230976;

	public static final int Surf_visit_website = 2131230977;

	public static final int Surf_webName = 2131230978;

	public static final int Surf_webUrl = 2131230979;

	public static final int Surf_webUrlCancel = 2131230980;

	public static final int Surf_webUrlGoto = 2131230981;

	public static final int Surf_webUrlHint = 2131230982;

	public static final int Surf_wipe = 2131230983;

	public static final int Surf_without_history = 2131230984;

	public static final int Surf_yahoo = 2131230985;

	/**
	 * TEXT_Update (2131231596), Text_Update (2131231467) and Text_Please_Update (2131231303) are
	 * three separate resources. Because the first two differ only in case, a search that ignores
	 * case finds both, while the compiler treats them as unrelated fields.
	 */
	public static final int TEXT_Update = 2131231596;

	/**
	 * The duration labels fill 2131231511 to 2131231517 in name order, not time order: 10_Minutes,
	 * 15_Seconds, 1_Hour, 1_Minutes, 30_Minutes, 30_Seconds, 5_Minutes. Iterating that range would
	 * show 10 minutes before 15 seconds, so a list sorted by duration has to name the fields in
	 * its own order.
	 */
	public static final int Text_10_Minutes = 2131231511;

	public static final int Text_15_Seconds = 2131231512;

	public static final int Text_1_Hour = 2131231513;

	public static final int Text_1_Minutes = 2131231514;

	public static final int Text_30_Minutes = 2131231515;

	public static final int Text_30_Seconds = 2131231516;

	/**
	 * Text_3_digit_area_code is 2131230987, in the main run, not next to the duration labels above
	 * it in the file. Its nearest values are Text____ at 2131230986 and Text_About at 2131230988.
	 */
	public static final int Text_3_digit_area_code = 2131230987;

	public static final int Text_5_Minutes = 2131231517;

	public static final int Text_About = 2131230988;

	public static final int Text_Accept = 2131230989;

	public static final int Text_Accept_Invite = 2131231597;

	public static final int Text_Activation_Failed = 2131230990;

	public static final int Text_Activation_SMS_Sent = 2131230991;

	public static final int Text_Activation_Successful = 2131230992;

	public static final int Text_Active = 2131230993;

	public static final int Text_Add = 2131230994;

	/**
	 * The four Text_Add_App_ and Text_Add_Contact_ participant and user ids run 2131231518 to
	 * 2131231521. Text_Add_To_Call follows at 2131231522, while the other Text_Add_ names, such as
	 * Text_Add_File (2131230995), sit in the main run.
	 */
	public static final int Text_Add_App_Participant = 2131231518;

	public static final int Text_Add_App_User = 2131231519;

	public static final int Text_Add_Contact_Participant = 2131231520;

	public static final int Text_Add_Contact_User = 2131231521;

	public static final int Text_Add_File = 2131230995;

	public static final int Text_Add_Location = 2131230996;

	public static final int Text_Add_Member = 2131230997;

	public static final int Text_Add_One_Member = 2131230998;

	public static final int Text_Add_Photo_Video = 2131230999;

	public static final int Text_Add_To_Call = 2131231522;

	public static final int Text_Add_To_Contacts = 2131231000;

	public static final int Text_Add_To_Group = 2131231001;

	public static final int Text_Added_To_Group = 2131231002;

	public static final int Text_Admin = 2131231003;

	public static final int Text_Admin_Settings = 2131231582;

	public static final int Text_Advanced = 2131231004;

	public static final int Text_Advert_Credit = 2131231005;

	public static final int Text_Advert_Text = 2131231006;

	public static final int Text_Advert_Valid_Until = 2131231007;

	/**
	 * Each Text_Adverts_ label is followed by an _Underlined twin one higher: Active is 2131231008
	 * and 2131231009, Completed is 2131231010 and 2131231011, How is 2131231012 and 2131231013.
	 * Picking the plain or underlined form for a state is up to the caller.
	 */
	public static final int Text_Adverts_Active = 2131231008;

	public static final int Text_Adverts_Active_Underlined = 2131231009;

	public static final int Text_Adverts_Completed = 2131231010;

	public static final int Text_Adverts_Completed_Underlined = 2131231011;

	public static final int Text_Adverts_How = 2131231012;

	public static final int Text_Adverts_How_Underlined = 2131231013;

	public static final int Text_All_Contacts = 2131231014;

	public static final int Text_Allowed_File_Formats_Custom_Progress = 2131231015;

	public static final int Text_Already_Registered = 2131231016;

	public static final int Text_Amount = 2131231017;

	public static final int Text_App_Number = 2131231018;

	public static final int Text_ApplicationOutOfDate = 2131231019;

	public static final int Text_ApplicationOutOfDateMessage = 2131231020;

	public static final int Text_Area_Code = 2131231021;

	public static final int Text_Area_code_required = 2131231022;

	public static final int Text_AutoDownloadVoicemails = 2131231023;

	public static final int Text_AutoRegister = 2131231024;

	public static final int Text_AutoUploadVoicemails = 2131231025;

	public static final int Text_Auto_Registration = 2131231026;

	public static final int Text_Auto_Registration_Complete = 2131231027;

	public static final int Text_Avail_Free = 2131231523;

	public static final int Text_Back = 2131231028;

	public static final int Text_Balance = 2131231029;

	public static final int Text_Button_Credit_Transfer = 2131231524;

	public static final int Text_Button_Invite = 2131231525;

	public static final int Text_Buy = 2131231030;

	public static final int Text_CHARGES = 2131231031;

	public static final int Text_Call = 2131231032;

	public static final int Text_Call_Ended = 2131231033;

	public static final int Text_Call_Phone_Instead = 2131231034;

	public static final int Text_Call_Settings = 2131231035;

	public static final int Text_Call_Timer = 2131231036;

	public static final int Text_Caller_ID = 2131231037;

	public static final int Text_Caller_Reached = 2131231038;

	public static final int Text_Calling = 2131231039;

	public static final int Text_Cancel = 2131231040;

	public static final int Text_Capture_SMS = 2131231041;

	public static final int Text_Capture_SMS_Hint = 2131231042;

	public static final int Text_Change_Friendly_Name = 2131231043;

	public static final int Text_Change_Password = 2131231526;

	public static final int Text_Choose_Background = 2131231044;

	public static final int Text_Close = 2131231045;

	/**
	 * Text_Coach_Mark_1 to Text_Coach_Mark_5 are consecutive, 2131231046 to 2131231050, so mark n
	 * is 2131231045 + n for n from 1 to 5. Adding 1 past the fifth gives Text_Coach_Mark_Welcome
	 * at 2131231051, not a sixth mark. The two secure-messaging marks are elsewhere, at 2131231598
	 * and 2131231599.
	 */
	public static final int Text_Coach_Mark_1 = 2131231046;

	public static final int Text_Coach_Mark_2 = 2131231047;

	public static final int Text_Coach_Mark_3 = 2131231048;

	public static final int Text_Coach_Mark_4 = 2131231049;

	public static final int Text_Coach_Mark_5 = 2131231050;

	public static final int Text_Coach_Mark_Secure_Messaging_1 = 2131231598;

	public static final int Text_Coach_Mark_Secure_Messaging_2 = 2131231599;

	public static final int Text_Coach_Mark_Welcome = 2131231051;

	public static final int Text_Coach_TopUp_Now = 2131231527;

	public static final int Text_Complete_Call_Using = 2131231052;

	public static final int Text_Compress_Video = 2131231053;

	/**
	 * Most Text_Conference_ ids form the block 2131231528 to 2131231539, from Text_Conference
	 * through Text_Conference_Status_Working. Text_Conference_Call is the exception, at 2131231054
	 * in the main run. Text_Incoming_Conference_Call is at 2131231559.
	 */
	public static final int Text_Conference = 2131231528;

	public static final int Text_Conference_Add = 2131231529;

	public static final int Text_Conference_Button = 2131231530;

	public static final int Text_Conference_Call = 2131231054;

	public static final int Text_Conference_Charge_Warning = 2131231531;

	public static final int Text_Conference_Invite_User = 2131231532;

	public static final int Text_Conference_Participants = 2131231533;

	public static final int Text_Conference_Refer_Charge = 2131231534;

	public static final int Text_Conference_Refer_Charge_Warning = 2131231535;

	public static final int Text_Conference_Status_Adding = 2131231536;

	public static final int Text_Conference_Status_Connected = 2131231537;

	public static final int Text_Conference_Status_Joining = 2131231538;

	public static final int Text_Conference_Status_Working = 2131231539;

	public static final int Text_Confirm = 2131231055;

	public static final int Text_Confirm_Password = 2131231540;

	public static final int Text_Connecting = 2131231056;

	public static final int Text_Contact = 2131231057;

	public static final int Text_Contacts = 2131231058;

	public static final int Text_Continue = 2131231541;

	public static final int Text_Conversation_Hidden = 2131231542;

	public static final int Text_Conversation_Saved = 2131231543;

	public static final int Text_Conversation_Secured = 2131231059;

	public static final int Text_Conversation_Show = 2131231544;

	public static final int Text_Conversations_Number = 2131231583;

	public static final int Text_Copy_Text = 2131231060;

	public static final int Text_Country = 2131231061;

	public static final int Text_CountryAreaCodePrompt = 2131231062;

	public static final int Text_CountryCodePrompt = 2131231063;

	public static final int Text_Country_Area_Code = 2131231064;

	public static final int Text_Country_Code = 2131231065;

	public static final int Text_Country_code_missing = 2131231066;

	public static final int Text_Create_Group = 2131231067;

	public static final int Text_Credit = 2131231068;

	public static final int Text_Credit_Balance = 2131231069;

	public static final int Text_Credit_Top_Up = 2131231070;

	public static final int Text_Credit_Transfer = 2131231071;

	public static final int Text_Credit_Transfer_Dialog = 2131231072;

	public static final int Text_Current_Password = 2131231545;

	public static final int Text_CustomProgressMedia = 2131231073;

	public static final int Text_DATA = 2131231074;

	public static final int Text_DURATION = 2131231075;

	public static final int Text_Daily_Gift_Message = 2131231076;

	public static final int Text_Day_Ago = 2131231077;

	public static final int Text_Days_Ago = 2131231078;

	public static final int Text_Default_Country_Code = 2131231079;

	public static final int Text_Default_Country_Code_2 = 2131231080;

	/**
	 * The numbered stickers follow string order, not numeric order. Text_Default_Sticker is
	 * 2131231081 and _1 is 2131231082, _10 to _18 take 2131231083 to 2131231091, and _2 to _9 take
	 * 2131231092 to 2131231099. Adding 1 to Sticker_1 therefore yields Sticker_10, not Sticker_2.
	 */
	public static final int Text_Default_Sticker = 2131231081;

	public static final int Text_Default_Sticker_1 = 2131231082;

	public static final int Text_Default_Sticker_10 = 2131231083;

	public static final int Text_Default_Sticker_11 = 2131231084;

	public static final int Text_Default_Sticker_12 = 2131231085;

	public static final int Text_Default_Sticker_13 = 2131231086;

	public static final int Text_Default_Sticker_14 = 2131231087;

	public static final int Text_Default_Sticker_15 = 2131231088;

	public static final int Text_Default_Sticker_16 = 2131231089;

	public static final int Text_Default_Sticker_17 = 2131231090;

	public static final int Text_Default_Sticker_18 = 2131231091;

	public static final int Text_Default_Sticker_2 = 2131231092;

	public static final int Text_Default_Sticker_3 = 2131231093;

	public static final int Text_Default_Sticker_4 = 2131231094;

	public static final int Text_Default_Sticker_5 = 2131231095;

	public static final int Text_Default_Sticker_6 = 2131231096;

	public static final int Text_Default_Sticker_7 = 2131231097;

	public static final int Text_Default_Sticker_8 = 2131231098;

	public static final int Text_Default_Sticker_9 = 2131231099;

	public static final int Text_Delete = 2131231100;

	public static final int Text_Delete_All_Conversations = 2131231101;

	public static final int Text_Delete_All_Conversations_Confirm = 2131231102;

	public static final int Text_Delete_All_Messages = 2131231103;

	public static final int Text_Delete_Contact = 2131231104;

	public static final int Text_Delete_Conversation = 2131231105;

	public static final int Text_Delete_Group = 2131231106;

	public static final int Text_Delete_Messages = 2131231546;

	public static final int Text_Delete_Recent_Call = 2131231107;

	/**
	 * Text_Delete_all_messages (2131231108) is a different constant from Text_Delete_All_Messages
	 * (2131231103) and from Text_Delete_Messages (2131231546). In the same way,
	 * Text_Delete_recent_call (2131231109) is separate from Text_Delete_Recent_Call (2131231107).
	 * Choose by the exact case of the name.
	 */
	public static final int Text_Delete_all_messages = 2131231108;

	public static final int Text_Delete_recent_call = 2131231109;

	public static final int Text_Delivered = 2131231110;

	public static final int Text_Demoting_From_Admin = 2131231111;

	public static final int Text_Denomination = 2131231547;

	public static final int Text_Details = 2131231112;

	public static final int Text_Dial_Pad = 2131231113;

	public static final int Text_Different_Passwords = 2131231548;

	public static final int Text_Disable = 2131231114;

	public static final int Text_Disable_Security = 2131231549;

	public static final int Text_Disable_Security_Confirm = 2131231550;

	public static final int Text_Do_Not_Disturb = 2131231115;

	public static final int Text_Do_Not_Disturb_Off = 2131231116;

	public static final int Text_Do_Not_Disturb_On = 2131231117;

	public static final int Text_Done = 2131231118;

	public static final int Text_EC_Enabled = 2131231119;

	public static final int Text_EULA = 2131231120;

	public static final int Text_EchoCancel = 2131231121;

	public static final int Text_Ecocash = 2131231551;

	public static final int Text_Edit = 2131231122;

	public static final int Text_Email = 2131231123;

	public static final int Text_Enable = 2131231124;

	public static final int Text_Enable_Tracking = 2131231125;

	public static final int Text_End_User_Licence_Agreement = 2131231126;

	public static final int Text_Enter = 2131231127;

	public static final int Text_Enter_A_Group_Name = 2131231128;

	public static final int Text_Enter_A_Value = 2131231129;

	public static final int Text_Enter_Amount_To_Transfer = 2131231130;

	public static final int Text_Enter_Area_Code = 2131231131;

	public static final int Text_Enter_Code = 2131231132;

	public static final int Text_Enter_Disable_Password = 2131231552;

	public static final int Text_Enter_Friendly_Name = 2131231553;

	public static final int Text_Enter_Name = 2131231133;

	public static final int Text_Enter_Number = 2131231134;

	public static final int Text_Enter_Password = 2131231554;

	public static final int Text_Enter_different_file_name = 2131231135;

	public static final int Text_Enter_file_name = 2131231136;

	public static final int Text_Erase_Call_History = 2131231137;

	public static final int Text_Erase_Call_History_Title = 2131231555;

	public static final int Text_Existing_Group_Found = 2131231138;

	public static final int Text_Expired = 2131231139;

	public static final int Text_Expires = 2131231140;

	public static final int Text_Export_Conversation = 2131231141;

	public static final int Text_FREE = 2131231142;

	public static final int Text_Favourites = 2131231143;

	public static final int Text_Feedback = 2131231144;

	public static final int Text_File = 2131231145;

	public static final int Text_File_already_exists = 2131231146;

	public static final int Text_Find_My_Friends = 2131231147;

	public static final int Text_Find_My_Groups = 2131231148;

	public static final int Text_Find_Users = 2131231149;

	public static final int Text_Finish = 2131231150;

	public static final int Text_Force_Unmute_Mic = 2131231151;

	public static final int Text_Forgotten_Pin = 2131231556;

	public static final int Text_Forward = 2131231152;

	public static final int Text_Friendly_Name = 2131231153;

	public static final int Text_Friendly_Name_Instructions = 2131231557;

	public static final int Text_GPS = 2131231154;

	public static final int Text_GPS_Hint = 2131231155;

	public static final int Text_GPS_Unavailable = 2131231156;

	public static final int Text_Get_Location = 2131231157;

	public static final int Text_Gift_Centre = 2131231158;

	/**
	 * The gift-centre coach marks are consecutive in name order: 1 at 2131231159, 2 at 2131231160,
	 * then 3_1, 3_2 and 3_3 at 2131231161 to 2131231163. Text_Gift_Centre sits just below them at
	 * 2131231158. Text_Go_To_Gift_Centre is at 2131231165, with Text_Go_To_Contacts in between at
	 * 2131231164.
	 */
	public static final int Text_Gift_Centre_Coach_Mark_1 = 2131231159;

	public static final int Text_Gift_Centre_Coach_Mark_2 = 2131231160;

	public static final int Text_Gift_Centre_Coach_Mark_3_1 = 2131231161;

	public static final int Text_Gift_Centre_Coach_Mark_3_2 = 2131231162;

	public static final int Text_Gift_Centre_Coach_Mark_3_3 = 2131231163;

	public static final int Text_Go_To_Contacts = 2131231164;

	public static final int Text_Go_To_Gift_Centre = 2131231165;

	public static final int Text_Google_In_App_Purchase = 2131231166;

	public static final int Text_Google_In_App_Purchasing = 2131231167;

	public static final int Text_Group_Admin = 2131231168;

	public static final int Text_Group_Created = 2131231169;

	public static final int Text_Group_Info_Refreshed = 2131231170;

	public static final int Text_Group_Invite = 2131231171;

	public static final int Text_Group_Memberships_Found = 2131231172;

	public static final int Text_Group_Name = 2131231173;

	public static final int Text_Group_Options = 2131231174;

	public static final int Text_Group_Owner = 2131231175;

	public static final int Text_Group_Profile_Picture_has_been_Sent = 2131231600;

	public static final int Text_Group_Settings = 2131231176;

	public static final int Text_Has_Credited_Your_Account = 2131231177;

	public static final int Text_Has_Left_The_Group = 2131231178;

	public static final int Text_Help = 2131231601;

	public static final int Text_Hide_Conversation_Keyword = 2131231558;

	public static final int Text_Hide_Dialpad = 2131231179;

	public static final int Text_Hide_Keyboard_On_Send_Message = 2131231180;

	public static final int Text_Hint_Group_Name = 2131231181;

	public static final int Text_Hint_Message = 2131231182;

	public static final int Text_Hint_New_Conversation = 2131231183;

	public static final int Text_Hint_Reg_Message = 2131231602;

	public static final int Text_Hint_SMS = 2131231184;

	public static final int Text_Hint_Search = 2131231185;

	public static final int Text_Hint_Subject = 2131231186;

	public static final int Text_Hint_Type_Name_Or_Number = 2131231603;

	public static final int Text_History = 2131231604;

	/**
	 * Each singular age label has its plural one higher: Text_Day_Ago and Text_Days_Ago are
	 * 2131231077 and 2131231078, hours are 2131231187 and 2131231188, and minutes are 2131231227
	 * and 2131231228. Nothing here picks singular or plural for a count; that choice belongs to
	 * the caller.
	 */
	public static final int Text_Hour_Ago = 2131231187;

	public static final int Text_Hours_Ago = 2131231188;

	public static final int Text_I_Accept = 2131231189;

	public static final int Text_I_Agree = 2131231190;

	public static final int Text_Image = 2131231191;

	public static final int Text_InCall_Bundle = 2131231192;

	public static final int Text_InCall_Minutes = 2131231193;

	public static final int Text_Incoming_Call = 2131231194;

	public static final int Text_Incoming_Conference_Call = 2131231559;

	public static final int Text_Info = 2131231579;

	public static final int Text_Information = 2131231195;

	public static final int Text_Instant_Top_Up = 2131231196;

	public static final int Text_Invalid_Number = 2131231197;

	public static final int Text_Invalid_Session = 2131231198;

	public static final int Text_Invite = 2131231199;

	public static final int Text_Invite_Group_User = 2131231200;

	public static final int Text_Invite_Simple = 2131231201;

	/**
	 * Text_Invite_To_Group (2131231202) and Text_Invite_to_group further down (2131231584) are
	 * separate ids, and Text_Invite_Group_User is a third one (2131231200). A switch may hold all
	 * three as distinct cases.
	 */
	public static final int Text_Invite_To_Group = 2131231202;

	public static final int Text_Invite_User = 2131231203;

	public static final int Text_Invite_to_group = 2131231584;

	public static final int Text_Joined_The_Group = 2131231204;

	public static final int Text_LOCAL = 2131231205;

	public static final int Text_Last_Seen = 2131231206;

	public static final int Text_Leave_Group = 2131231207;

	public static final int Text_Lets_Go = 2131231208;

	public static final int Text_Lets_Start = 2131231209;

	public static final int Text_Listen_To_Ring_Back_Tune = 2131231210;

	public static final int Text_Listen_To_Voicemail = 2131231211;

	public static final int Text_Loading = 2131231212;

	public static final int Text_Location = 2131231213;

	public static final int Text_Login = 2131231214;

	public static final int Text_Loud_Speaker_Button = 2131231560;

	/**
	 * The Made_ labels run 2131231585 to 2131231587 (Admin, Owner, User). They are not the same
	 * resources as Text_Make_Admin (2131231215), Text_Promoted_To_Admin (2131231308) or
	 * Text_Promoted_To_Owner (2131231309).
	 */
	public static final int Text_Made_Admin = 2131231585;

	public static final int Text_Made_Owner = 2131231586;

	public static final int Text_Made_User = 2131231587;

	public static final int Text_Make_Admin = 2131231215;

	public static final int Text_Map = 2131231216;

	public static final int Text_Mark_All_As_Read = 2131231217;

	public static final int Text_Max_User_Name_Length = 2131231218;

	public static final int Text_Maximum_size_allowed = 2131231219;

	public static final int Text_Member_Already_Exists = 2131231220;

	/**
	 * This lower-case variant is 2131231588, in the run after Text_Wrong_Password, while
	 * Text_Member_Already_Exists two lines up is 2131231220. The compiler accepts either name.
	 */
	public static final int Text_Member_already_exists = 2131231588;

	public static final int Text_Members = 2131231589;

	public static final int Text_Message = 2131231221;

	public static final int Text_Message_Not_Available = 2131231561;

	public static final int Text_Message_Options = 2131231222;

	public static final int Text_Message_too_big = 2131231223;

	public static final int Text_Messages = 2131231224;

	public static final int Text_Messages_Tab = 2131231225;

	public static final int Text_Messaging = 2131231226;

	public static final int Text_MessagingTextbox = 2131231580;

	public static final int Text_Minute_Ago = 2131231227;

	public static final int Text_Minutes_Ago = 2131231228;

	public static final int Text_Missed_Call = 2131231229;

	public static final int Text_Missed_Call_Text = 2131231230;

	public static final int Text_Missed_Calls_Text = 2131231231;

	public static final int Text_Mobile_Number = 2131231232;

	public static final int Text_More = 2131231233;

	public static final int Text_Mute_Button = 2131231562;

	public static final int Text_My_Account = 2131231234;

	public static final int Text_My_Location = 2131231235;

	public static final int Text_Name_Too_Long = 2131231236;

	public static final int Text_Name_Too_Short = 2131231237;

	public static final int Text_Never = 2131231563;

	public static final int Text_New = 2131231238;

	public static final int Text_New_Advert = 2131231239;

	public static final int Text_New_Message = 2131231240;

	public static final int Text_New_Message_Text = 2131231241;

	public static final int Text_New_Messages = 2131231242;

	public static final int Text_New_Password = 2131231564;

	public static final int Text_New_Text_Message = 2131231243;

	public static final int Text_New_Text_Message_Text = 2131231244;

	public static final int Text_New_Texts = 2131231245;

	public static final int Text_New_Voicemail = 2131231246;

	public static final int Text_New_Voicemail_Text = 2131231247;

	public static final int Text_New_Voicemails = 2131231248;

	public static final int Text_Next = 2131231249;

	public static final int Text_No = 2131231250;

	public static final int Text_No_Adverts = 2131231251;

	public static final int Text_No_Area_Code = 2131231252;

	public static final int Text_No_Connection = 2131231253;

	public static final int Text_No_Contacts = 2131231254;

	public static final int Text_No_Conversations = 2131231255;

	public static final int Text_No_DNS = 2131231256;

	public static final int Text_No_Internet_Connection = 2131231257;

	public static final int Text_No_Members = 2131231258;

	public static final int Text_No_Network = 2131231259;

	public static final int Text_No_Recents = 2131231260;

	public static final int Text_No_Recordings = 2131231261;

	public static final int Text_No_Reply = 2131231262;

	public static final int Text_No_Route_SMS = 2131231263;

	public static final int Text_No_Route_To_Host = 2131231264;

	public static final int Text_No_Search_Results = 2131231265;

	public static final int Text_No_Thanks = 2131231266;

	/**
	 * Text_No_members (2131231590) differs from Text_No_Members (2131231258) only by case. It sits
	 * beside Text_Members (2131231589) in its run, not beside the other no-members label.
	 */
	public static final int Text_No_members = 2131231590;

	public static final int Text_None = 2131231267;

	public static final int Text_Not_Connected = 2131231268;

	public static final int Text_Not_Registered = 2131231269;

	public static final int Text_Not_Supported = 2131231270;

	public static final int Text_Notify_Friends = 2131231271;

	public static final int Text_Now = 2131231272;

	public static final int Text_Number = 2131231273;

	public static final int Text_Number_Copied = 2131231274;

	public static final int Text_Number_Created_A_Group = 2131231275;

	public static final int Text_Number_Has_Been_Made_An_Admin = 2131231276;

	public static final int Text_Number_Has_Been_Removed = 2131231277;

	public static final int Text_Number_Has_Deleted_The_Group = 2131231278;

	public static final int Text_Number_Has_Left_The_Group = 2131231279;

	public static final int Text_Number_Has_Set_His_Profile_Picture = 2131231280;

	public static final int Text_Number_Is_No_Longer_An_Admin = 2131231281;

	public static final int Text_Number_Joined = 2131231282;

	public static final int Text_Number_Joined_The_Group = 2131231283;

	public static final int Text_Number_Was_Added_To_The_Group = 2131231284;

	public static final int Text_OFF_NET = 2131231285;

	public static final int Text_OK = 2131231286;

	public static final int Text_ON_NET = 2131231287;

	public static final int Text_Off = 2131231565;

	public static final int Text_Offline = 2131231288;

	public static final int Text_On_Hold = 2131231289;

	public static final int Text_Ongoing_Call_Notification = 2131231290;

	public static final int Text_Online = 2131231291;

	public static final int Text_Online_Status = 2131231605;

	public static final int Text_Open_Contacts = 2131231292;

	public static final int Text_Options = 2131231293;

	public static final int Text_Out_Of_Memory = 2131231294;

	public static final int Text_Owner = 2131231591;

	public static final int Text_Owner_Settings = 2131231592;

	public static final int Text_PIN = 2131231295;

	public static final int Text_Password_Protection = 2131231296;

	public static final int Text_Pay_Cancel = 2131231606;

	public static final int Text_Pay_Failure = 2131231607;

	public static final int Text_Pay_Success = 2131231608;

	public static final int Text_Picture = 2131231297;

	public static final int Text_Play = 2131231298;

	public static final int Text_Please_Confirm = 2131231299;

	public static final int Text_Please_Enter_File_Name = 2131231300;

	public static final int Text_Please_Enter_Your_Area_Code = 2131231301;

	/**
	 * Text_Please_Enter_file_name is 2131231502, the first id of the run that continues with
	 * Error_Credit_Expired_Message. Text_Please_Enter_File_Name is 2131231300, in the main run.
	 * Text_Enter_file_name and Text_Enter_different_file_name are two more ids, 2131231136 and
	 * 2131231135.
	 */
	public static final int Text_Please_Enter_file_name = 2131231502;

	public static final int Text_Please_Select_A_Number = 2131231302;

	public static final int Text_Please_Set_Password = 2131231566;

	public static final int Text_Please_Update = 2131231303;

	public static final int Text_Please_Wait = 2131231304;

	public static final int Text_PreActivation = 2131231305;

	public static final int Text_Privacy_Settings = 2131231306;

	public static final int Text_Profile_Picture = 2131231307;

	public static final int Text_Promoted_To_Admin = 2131231308;

	public static final int Text_Promoted_To_Owner = 2131231309;

	public static final int Text_Prompt_Send_SMS = 2131231310;

	public static final int Text_Prompt_Top_Up = 2131231311;

	public static final int Text_Provision_In_Progress = 2131231312;

	public static final int Text_Purchase_Number = 2131231313;

	public static final int Text_Purchase_Package = 2131231314;

	public static final int Text_QUALITY = 2131231315;

	public static final int Text_Quality_Button = 2131231567;

	public static final int Text_Rates = 2131231609;

	public static final int Text_Read = 2131231316;

	public static final int Text_Recalled = 2131231317;

	public static final int Text_Received = 2131231318;

	public static final int Text_Received_New_Message = 2131231319;

	public static final int Text_Received_New_Messages = 2131231320;

	public static final int Text_Recents = 2131231321;

	public static final int Text_Record = 2131231322;

	public static final int Text_Record_Button = 2131231568;

	public static final int Text_Record_Greeting = 2131231323;

	public static final int Text_Record_New_Color_Ring = 2131231569;

	public static final int Text_Record_New_Greeting = 2131231324;

	public static final int Text_Record_Ring_Back_Tune = 2131231325;

	public static final int Text_Record_Video = 2131231326;

	public static final int Text_Record_Voicemail = 2131231327;

	public static final int Text_Recorded = 2131231328;

	public static final int Text_Recording = 2131231329;

	public static final int Text_Recording_Settings = 2131231330;

	public static final int Text_Recordings = 2131231331;

	public static final int Text_Redeem_Voucher = 2131231332;

	public static final int Text_Register = 2131231333;

	public static final int Text_RegisterForMessages = 2131231334;

	public static final int Text_Registered = 2131231335;

	public static final int Text_Registering = 2131231336;

	public static final int Text_Registration = 2131231337;

	public static final int Text_RegistrationAlerts = 2131231338;

	/**
	 * The three step-1 phone-number hints have unrelated ids: Hint_EditText_Enter_Phone_Number is
	 * 2131231610, Hint_EditText_Phone_Number is 2131231339 and Hint_Enter_Phone_Number is
	 * 2131231340. Step 2 has a similar set: Hint_Edit_Enter_Code_Here is 2131231611,
	 * Hint_Enter_Code is 2131231345 and Hint_Enter_Code_Here is 2131231346.
	 */
	public static final int Text_Registration_1_Hint_EditText_Enter_Phone_Number = 2131231610;

	public static final int Text_Registration_1_Hint_EditText_Phone_Number = 2131231339;

	public static final int Text_Registration_1_Hint_Enter_Phone_Number = 2131231340;

	public static final int Text_Registration_1_Submit = 2131231341;

	public static final int Text_Registration_2_Button_Next = 2131231342;

	public static final int Text_Registration_2_Button_Resend = 2131231343;

	public static final int Text_Registration_2_Countdown_Finished = 2131231344;

	public static final int Text_Registration_2_Hint_Edit_Enter_Code_Here = 2131231611;

	public static final int Text_Registration_2_Hint_Enter_Code = 2131231345;

	public static final int Text_Registration_2_Hint_Enter_Code_Here = 2131231346;

	public static final int Text_Registration_2_Resend = 2131231347;

	public static final int Text_Registration_2_SMS_Sent = 2131231348;

	public static final int Text_Registration_2_Wrong_Number = 2131231349;

	public static final int Text_Registration_3_Enter_App = 2131231350;

	public static final int Text_Registration_3_Profile_Picture = 2131231351;

	public static final int Text_Registration_3_User_Profile = 2131231352;

	/**
	 * Text_Registration_3_User_Profile_1 to _6 are consecutive, 2131231353 to 2131231358, with the
	 * unnumbered Text_Registration_3_User_Profile just below at 2131231352. Item n is therefore
	 * 2131231352 + n for n from 1 to 6.
	 */
	public static final int Text_Registration_3_User_Profile_1 = 2131231353;

	public static final int Text_Registration_3_User_Profile_2 = 2131231354;

	public static final int Text_Registration_3_User_Profile_3 = 2131231355;

	public static final int Text_Registration_3_User_Profile_4 = 2131231356;

	public static final int Text_Registration_3_User_Profile_5 = 2131231357;

	public static final int Text_Registration_3_User_Profile_6 = 2131231358;

	public static final int Text_Registration_Complete = 2131231359;

	public static final int Text_Registration_Friendly_Name_Hint = 2131231360;

	public static final int Text_Registration_ID_Hint = 2131231361;

	public static final int Text_Registration_Password_Hint = 2131231362;

	public static final int Text_Registration_Password_Note = 2131231363;

	public static final int Text_Registration_Promotion_1_Header = 2131231364;

	public static final int Text_Registration_Promotion_1_Text = 2131231365;

	public static final int Text_Registration_Promotion_2_Header = 2131231366;

	public static final int Text_Registration_Promotion_2_Text = 2131231367;

	public static final int Text_Registration_Welcome_Message_1 = 2131231368;

	public static final int Text_Registration_Welcome_Message_2 = 2131231369;

	public static final int Text_Reject = 2131231370;

	public static final int Text_Remove_User = 2131231371;

	public static final int Text_Reregister = 2131231372;

	public static final int Text_Reregistration = 2131231373;

	public static final int Text_Reset = 2131231374;

	public static final int Text_Retry = 2131231375;

	public static final int Text_Return_To_App = 2131231376;

	public static final int Text_Rewards = 2131231377;

	public static final int Text_Ringing = 2131231378;

	public static final int Text_SIM_Number = 2131231379;

	public static final int Text_SMS = 2131231380;

	public static final int Text_SMSInvite = 2131231381;

	/**
	 * Text_SMSInvite_Url belongs to the top run at 2131231668, between the Preference_ ids and
	 * about_page. Text_SMSInvite two lines up is 2131231381, so the two ids are unrelated by
	 * offset.
	 */
	public static final int Text_SMSInvite_Url = 2131231668;

	public static final int Text_Save = 2131231382;

	public static final int Text_Save_Documents = 2131231383;

	public static final int Text_Save_File = 2131231384;

	public static final int Text_Save_Gallery = 2131231385;

	public static final int Text_Saving = 2131231386;

	public static final int Text_Screenshot_Taken = 2131231387;

	public static final int Text_Secs = 2131231388;

	public static final int Text_Secure_Call = 2131231389;

	public static final int Text_Secure_Chat = 2131231390;

	public static final int Text_Secure_Conversation = 2131231391;

	public static final int Text_Secured_Conversation_Started = 2131231392;

	public static final int Text_Security_Disabled = 2131231570;

	public static final int Text_Security_Enabled = 2131231571;

	public static final int Text_Seen = 2131231393;

	public static final int Text_Select_A_File = 2131231394;

	public static final int Text_Select_Contact = 2131231395;

	public static final int Text_Select_Country = 2131231396;

	public static final int Text_Select_File = 2131231397;

	public static final int Text_Select_Group_Members = 2131231398;

	public static final int Text_Select_Image = 2131231612;

	public static final int Text_Select_Picture = 2131231399;

	public static final int Text_Select_Video = 2131231400;

	public static final int Text_Send = 2131231401;

	public static final int Text_Send_Credit_To = 2131231402;

	public static final int Text_Send_Group_Picture = 2131231403;

	public static final int Text_Send_Invite_To = 2131231404;

	public static final int Text_Send_My_Picture = 2131231405;

	public static final int Text_Send_SMS = 2131231406;

	public static final int Text_Send_Typing_Status = 2131231407;

	public static final int Text_Send_Typing_Status_Hint = 2131231408;

	public static final int Text_Sent = 2131231409;

	public static final int Text_Sent_Received = 2131231410;

	public static final int Text_Server_IP = 2131231411;

	public static final int Text_Session_Expired_Message = 2131231412;

	public static final int Text_Set = 2131231413;

	public static final int Text_Set_Country_Code = 2131231414;

	public static final int Text_Settings = 2131231415;

	public static final int Text_Settings_Account = 2131231416;

	public static final int Text_Settings_Calling = 2131231417;

	public static final int Text_Settings_History = 2131231418;

	public static final int Text_Settings_Me = 2131231419;

	public static final int Text_Settings_Rates = 2131231420;

	public static final int Text_Settings_Rent_Number = 2131231421;

	public static final int Text_Settings_Settings = 2131231422;

	public static final int Text_Settings_Share = 2131231423;

	public static final int Text_Settings_Subscriptions = 2131231424;

	public static final int Text_Settings_Title = 2131231425;

	public static final int Text_Settings_Top_Up = 2131231426;

	/**
	 * Text_Share and the following share-result and Text_Shares_ fields run consecutively from
	 * 2131231613 to 2131231623. Text_Share_Online_Status and its hint are separate, at 2131231427
	 * and 2131231428.
	 */
	public static final int Text_Share = 2131231613;

	public static final int Text_Share_Faiure = 2131231614;

	public static final int Text_Share_Online_Status = 2131231427;

	public static final int Text_Share_Online_Status_Hint = 2131231428;

	public static final int Text_Share_Sina = 2131231615;

	public static final int Text_Share_Success = 2131231616;

	public static final int Text_Shares_FriCycle = 2131231617;

	public static final int Text_Shares_QQFri = 2131231618;

	public static final int Text_Shares_QQZoneFri = 2131231619;

	public static final int Text_Shares_SMSShare = 2131231620;

	public static final int Text_Shares_SinaWeibo = 2131231621;

	public static final int Text_Shares_TencentWeibo = 2131231622;

	public static final int Text_Shares_WeChat = 2131231623;

	public static final int Text_Show_Dialpad = 2131231429;

	public static final int Text_Show_Dialpad_Button = 2131231572;

	public static final int Text_Show_Sponsors = 2131231430;

	public static final int Text_Show_Tip2 = 2131231624;

	public static final int Text_Show_Tutorial = 2131231431;

	public static final int Text_Skip = 2131231432;

	public static final int Text_Skip_Tutorial = 2131231433;

	public static final int Text_Sponsored_Calls = 2131231434;

	public static final int Text_Start_Secure_Conversation = 2131231435;

	public static final int Text_Status = 2131231436;

	public static final int Text_Status_Sent = 2131231437;

	public static final int Text_Step2 = 2131231438;

	public static final int Text_Stickers = 2131231573;

	public static final int Text_Stop_Recording = 2131231439;

	public static final int Text_Subject = 2131231440;

	public static final int Text_Success = 2131231441;

	public static final int Text_Sync = 2131231442;

	public static final int Text_Sync_Contacts = 2131231443;

	public static final int Text_Synchronize = 2131231444;

	public static final int Text_TYPE = 2131231445;

	public static final int Text_Take_Picture = 2131231446;

	public static final int Text_Tap_To_Open = 2131231447;

	public static final int Text_Test = 2131231448;

	public static final int Text_Timer_Seconds = 2131231449;

	public static final int Text_Top_Up = 2131231450;

	public static final int Text_Top_Up_Failed = 2131231451;

	public static final int Text_Top_Up_PIN_Invalid = 2131231452;

	public static final int Text_Top_Up_Success = 2131231453;

	public static final int Text_Tracker = 2131231454;

	public static final int Text_Transfer_Credit = 2131231455;

	public static final int Text_Travel = 2131231456;

	public static final int Text_Turn_Loudspeaker_Off = 2131231457;

	public static final int Text_Turn_Loudspeaker_On = 2131231458;

	public static final int Text_Turn_On_GPS = 2131231459;

	public static final int Text_Typing = 2131231460;

	public static final int Text_UnMake_Admin = 2131231461;

	public static final int Text_Undelivered = 2131231462;

	public static final int Text_Units = 2131231463;

	public static final int Text_Units_Call = 2131231464;

	public static final int Text_Unknown = 2131231625;

	public static final int Text_Unknown_User = 2131231465;

	public static final int Text_Unregister = 2131231581;

	public static final int Text_Unsent = 2131231466;

	/**
	 * This is 2131231467, the lower-valued of the two update labels; TEXT_Update, near the Error_
	 * fields at the top of the file, is 2131231596.
	 */
	public static final int Text_Update = 2131231467;

	public static final int Text_Update_Friends_Hint = 2131231468;

	public static final int Text_Upload = 2131231469;

	public static final int Text_Uploading = 2131231470;

	public static final int Text_Use_New_Messaging_Type = 2131231471;

	public static final int Text_User = 2131231472;

	public static final int Text_User_Settings = 2131231473;

	public static final int Text_User_Status = 2131231474;

	public static final int Text_Users_Found = 2131231475;

	public static final int Text_Verify_Purchase = 2131231476;

	public static final int Text_Video = 2131231477;

	public static final int Text_Voicemail = 2131231478;

	public static final int Text_VoicemailBox = 2131231574;

	public static final int Text_Voucher_Code = 2131231479;

	public static final int Text_Voucher_Code_Hint = 2131231480;

	public static final int Text_Web_Token = 2131231481;

	public static final int Text_Welcome = 2131231482;

	public static final int Text_Wrong_PIN = 2131231483;

	public static final int Text_Wrong_Password = 2131231575;

	public static final int Text_Yes = 2131231484;

	public static final int Text_You_Are_No_Longer_An_Admin = 2131231485;

	public static final int Text_You_Have = 2131231486;

	public static final int Text_You_Have_Been_Made_An_Admin = 2131231487;

	public static final int Text_You_Have_Been_Removed = 2131231488;

	public static final int Text_You_Have_Credited = 2131231489;

	public static final int Text_You_Have_Deleted_The_Group = 2131231490;

	public static final int Text_You_Have_Left_The_Group = 2131231491;

	public static final int Text_You_Joined_The_Group = 2131231492;

	public static final int Text_You_Were_Added_To_The_Group = 2131231493;

	public static final int Text_Your_Profile_Picture_has_been_Sent = 2131231494;

	/**
	 * Text____ is 2131230986, between Surf_yahoo (2131230985) and Text_3_digit_area_code
	 * (2131230987). In the file it comes after Text_Your_Profile_Picture_has_been_Sent, because an
	 * underscore sorts after upper-case letters, so it is the clearest case where file order and
	 * value order disagree.
	 */
	public static final int Text____ = 2131230986;

	/**
	 * Text_add_one_member (2131231593) and Text_Add_One_Member (2131230998) differ only by case.
	 * This one sits at the end of the run that stops at app_name (2131231594).
	 */
	public static final int Text_add_one_member = 2131231593;

	public static final int Text_app_out_of_date_long = 2131231495;

	public static final int Text_app_out_of_date_short = 2131231496;

	/**
	 * The lower-case Text_call_ labels occupy 2131231626 to 2131231630. They are distinct from the
	 * in-call button ids such as Text_Mute_Button (2131231562), Text_Loud_Speaker_Button
	 * (2131231560) and Text_Record_Button (2131231568).
	 */
	public static final int Text_call_dialpannel = 2131231626;

	public static final int Text_call_louderspeaker = 2131231627;

	public static final int Text_call_mute = 2131231628;

	public static final int Text_call_quality = 2131231629;

	public static final int Text_call_record = 2131231630;

	public static final int Text_gift_mins = 2131231497;

	/**
	 * The fifteen Text_option_ ids run from 2131231631 to 2131231645 in ASCII order, with
	 * upper-case suffixes first. For example, Text_option_Messsage is 2131231634 and
	 * Text_option_message is 2131231643; the two are separate entries.
	 */
	public static final int Text_option_Camera = 2131231631;

	public static final int Text_option_Gallery = 2131231632;

	public static final int Text_option_Location = 2131231633;

	public static final int Text_option_Messsage = 2131231634;

	public static final int Text_option_SMS = 2131231635;

	public static final int Text_option_SendFile = 2131231636;

	public static final int Text_option_Video = 2131231637;

	public static final int Text_option_VideoGallery = 2131231638;

	public static final int Text_option_Voice = 2131231639;

	public static final int Text_option_call = 2131231640;

	public static final int Text_option_contact = 2131231641;

	public static final int Text_option_delete = 2131231642;

	public static final int Text_option_message = 2131231643;

	public static final int Text_option_notice = 2131231644;

	public static final int Text_option_recent_contact = 2131231645;

	public static final int Text_shareAishuo = 2131231646;

	public static final int Text_units_remaining = 2131231498;

	/**
	 * Three, Two and Zero take 2131231499 to 2131231501, the end of the main run, while One, Four
	 * and Five are near 2131230822. Zero therefore has the largest value of the six digit names.
	 */
	public static final int Three = 2131231499;

	public static final int Two = 2131231500;

	public static final int Zero = 2131231501;

	/**
	 * From here on the names are lower-case, and every one from about_page down to
	 * validate_receipt_page sits in the top run of values. The exceptions are the common_ names
	 * and names such as app_name, app_tip, confrim, getting_prepayid, the pay_ names, payresult,
	 * show_tip, unifiedorder_v3_wx, userAmount and userExt, which belong to lower runs.
	 */
	public static final int about_page = 2131231669;

	public static final int about_resource = 2131231670;

	public static final int account_page = 2131231671;

	public static final int activate_page = 2131231672;

	public static final int activation_host = 2131231673;

	public static final int activation_page = 2131231674;

	public static final int activation_port = 2131231675;

	public static final int ad_url = 2131231676;

	/**
	 * app_name is 2131231594, the last id of the run that starts at Error_No_Credit. Surf_app_name
	 * is a different resource at 2131230901.
	 */
	public static final int app_name = 2131231594;

	public static final int app_protocol_link = 2131231677;

	public static final int app_tip = 2131231647;

	public static final int auth_google_play_services_client_facebook_display_name = 2131231678;

	public static final int auth_google_play_services_client_google_display_name = 2131231679;

	public static final int brand_name = 2131231680;

	/**
	 * The common_ fields hold the lowest values in the class, 2131230720 to 2131230751, although
	 * they sit near the end of the file. The next value up, 2131230752, is
	 * Crash_Report_Email_Subject.
	 */
	public static final int common_android_wear_notification_needs_update_text = 2131230720;

	public static final int common_android_wear_update_text = 2131230721;

	public static final int common_android_wear_update_title = 2131230722;

	public static final int common_google_play_services_api_unavailable_text = 2131230723;

	public static final int common_google_play_services_enable_button = 2131230724;

	public static final int common_google_play_services_enable_text = 2131230725;

	public static final int common_google_play_services_enable_title = 2131230726;

	public static final int common_google_play_services_error_notification_requested_by_msg = 2131230727;

	public static final int common_google_play_services_install_button = 2131230728;

	public static final int common_google_play_services_install_text_phone = 2131230729;

	public static final int common_google_play_services_install_text_tablet = 2131230730;

	public static final int common_google_play_services_install_title = 2131230731;

	public static final int common_google_play_services_invalid_account_text = 2131230732;

	public static final int common_google_play_services_invalid_account_title = 2131230733;

	public static final int common_google_play_services_needs_enabling_title = 2131230734;

	public static final int common_google_play_services_network_error_text = 2131230735;

	public static final int common_google_play_services_network_error_title = 2131230736;

	public static final int common_google_play_services_notification_needs_update_title = 2131230737;

	public static final int common_google_play_services_notification_ticker = 2131230738;

	public static final int common_google_play_services_sign_in_failed_text = 2131230739;

	public static final int common_google_play_services_sign_in_failed_title = 2131230740;

	public static final int common_google_play_services_unknown_issue = 2131230741;

	public static final int common_google_play_services_unsupported_text = 2131230742;

	public static final int common_google_play_services_unsupported_title = 2131230743;

	public static final int common_google_play_services_update_button = 2131230744;

	public static final int common_google_play_services_update_text = 2131230745;

	public static final int common_google_play_services_update_title = 2131230746;

	public static final int common_google_play_services_updating_text = 2131230747;

	public static final int common_google_play_services_updating_title = 2131230748;

	public static final int common_open_on_phone = 2131230749;

	public static final int common_signin_button_text = 2131230750;

	public static final int common_signin_button_text_long = 2131230751;

	/**
	 * confrim is 2131231648, between app_tip (2131231647) and getting_prepayid (2131231649). It is
	 * not interchangeable with Text_Confirm (2131231055) or Text_Please_Confirm (2131231299): each
	 * name returns a different int.
	 */
	public static final int confrim = 2131231648;

	public static final int contactChecker_resource = 2131231681;

	public static final int contacts_checker_page = 2131231682;

	public static final int default_ip_address = 2131231683;

	public static final int display_name = 2131231684;

	public static final int encryption_host = 2131231685;

	public static final int encryption_server = 2131231686;

	public static final int eula_page = 2131231687;

	public static final int eula_resource = 2131231688;

	public static final int expired_page = 2131231689;

	public static final int faq_page = 2131231690;

	public static final int feedback_page = 2131231691;

	public static final int feedback_resource = 2131231692;

	public static final int first_touch_page = 2131231693;

	public static final int gcm_defaultSenderId = 2131231694;

	public static final int getting_prepayid = 2131231649;

	public static final int google_app_id = 2131231695;

	public static final int gpc_host = 2131231696;

	public static final int gpc_page = 2131231697;

	public static final int gpc_parameters = 2131231698;

	public static final int history_page = 2131231699;

	public static final int history_resource = 2131231700;

	public static final int iap_resource = 2131231701;

	public static final int invite_page = 2131231702;

	public static final int invite_user_page = 2131231703;

	public static final int link_page_display = 2131231704;

	public static final int link_page_url = 2131231705;

	public static final int me_page = 2131231706;

	public static final int media_server = 2131231707;

	public static final int migration_page = 2131231708;

	public static final int node_port = 2131231709;

	public static final int package_name = 2131231710;

	/**
	 * The pay names from pay__pre_by_wxap to payresult are consecutive, 2131231650 to 2131231654.
	 * pay__pre_by_wxap, with its double underscore, sorts ahead of pay_by_wx_error, and that keeps
	 * its value lowest.
	 */
	public static final int pay__pre_by_wxap = 2131231650;

	public static final int pay_by_wx_error = 2131231651;

	public static final int pay_by_wx_title = 2131231652;

	public static final int pay_by_wxap = 2131231653;

	public static final int payresult = 2131231654;

	public static final int post_call_host = 2131231711;

	public static final int post_call_url = 2131231712;

	public static final int purchase_did_page = 2131231713;

	public static final int quick_register_page = 2131231714;

	public static final int rates_page = 2131231715;

	public static final int rates_resource = 2131231716;

	public static final int register_page = 2131231717;

	public static final int registration_page = 2131231718;

	public static final int reregister_page = 2131231719;

	public static final int restful_host = 2131231720;

	public static final int server_domain_suffix = 2131231721;

	public static final int share_page = 2131231722;

	public static final int show_tip = 2131231655;

	public static final int static_resource_host = 2131231723;

	public static final int subscriptions_page = 2131231724;

	/**
	 * The topup_ names run 2131231725 to 2131231728 (endpoint, host, page, type) in the top run.
	 * Text_Top_Up (2131231450) and Menu_TopUp (2131230845) are unrelated ids.
	 */
	public static final int topup_endpoint = 2131231725;

	public static final int topup_host = 2131231726;

	public static final int topup_page = 2131231727;

	public static final int topup_type = 2131231728;

	public static final int tracker_page = 2131231729;

	public static final int travel_news_page = 2131231730;

	public static final int travel_page = 2131231731;

	public static final int travel_sim_page = 2131231732;

	public static final int travel_tips_page = 2131231733;

	public static final int unifiedorder_v3_wx = 2131231656;

	public static final int userAmount = 2131231657;

	public static final int userExt = 2131231658;

	/**
	 * Holds 2131231734, the highest value in the class and the last id of the top run. Because
	 * each initializer is a compile-time constant, adding a field after this one or renumbering
	 * any value has no effect on already compiled callers until they are rebuilt.
	 */
	public static final int validate_receipt_page = 2131231734;

}
