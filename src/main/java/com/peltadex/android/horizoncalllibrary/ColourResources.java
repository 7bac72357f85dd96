/*
 * Declares integer colour ids as public static final compile-time constants, grouped by the
 * screens and controls they name: lists, tabs, call screen, dialpad, messaging, registration,
 * settings, status and sign-in buttons. Because the compiler copies such constants into every
 * class that reads them, a changed value takes effect elsewhere only after those classes are
 * rebuilt.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Colour resource ids.
 */
public final class ColourResources 
{
		
	/**
	 * ListItemBackground, ListDivider and ListBackground are the list surface colours;
	 * ListViewRowBackground and the EmptyList entries cover rows and empty lists.
	 */
	public static final int ListItemBackground = 2131492894;
	public static final int ListDivider = 2131492893;
	public static final int ListBackground = 2131492892;
	public static final int CallOverlay = 2131492870;
	/**
	 * Tab bar colours: TabBarBackground for the strip and TabBackground for each tab; per-tab and
	 * selection colours come later, from TabRecents to TabUnselected.
	 */
	public static final int TabBarBackground = 2131492930;
	public static final int TabBackground = 2131492929;
	public static final int LightBlue = 2131492889;
	public static final int EmptyListBackground = 2131492884;
	public static final int EmptyListText = 2131492885;
	public static final int LightGreyText = 2131492891;
	public static final int LightGrey = 2131492890;
	public static final int Grey = 2131492886;
	public static final int Hyperlink = 2131492888;
	public static final int GroupMenu = 2131492887;
	public static final int TitleBar = 2131492939;
	public static final int StatusBar = 2131492920;
	public static final int UnitCount = 2131492942;
	public static final int AboutText = 2131492864;
	public static final int AdvertBanner = 2131492865;
	public static final int Color_Notification_Orange = 2131492875;
	public static final int TransparentWhite = 2131492941;
	public static final int TransparentBlack = 2131492940;
	/**
	 * CallScreenGrey, CallScreenGreyDark and CallScreenText share the call screen; CallOverlay
	 * above belongs with them by name.
	 */
	public static final int CallScreenGreyDark = 2131492872;
	public static final int CallScreenText = 2131492873;
	public static final int MainMenuGrey = 2131492896;
	public static final int CoachMarksTransparency = 2131492874;
	public static final int CallScreenGrey = 2131492871;
	public static final int Dialpad_Divider = 2131492882;
	public static final int Dialpad_Background = 2131492881;
	/**
	 * MessagingFrom and MessagingTo, like TextWebLinksFrom and TextWebLinksTo below, come in pairs
	 * split by message direction.
	 */
	public static final int MessagingFrom = 2131492898;
	public static final int MessagingTo = 2131492899;
	public static final int TextHint = 2131492936;
	public static final int TextWebLinksFrom = 2131492937;
	public static final int TextWebLinksTo = 2131492938;
	public static final int RegistrationTextBox = 2131492909;
	public static final int Registration_Text = 2131492911;
	public static final int Registration_Button_Text = 2131492910;
	/**
	 * Settings colours span the divider, background, header divider, hint text and text colour,
	 * with SettingHeader and SettingsRow declared further down.
	 */
	public static final int SettingDivider = 2131492913;
	public static final int SettingsBackground = 2131492915;
	public static final int SettingsHeaderDivider = 2131492916;
	public static final int SettingsHintText = 2131492917;
	public static final int SettingsTextColour = 2131492919;
	public static final int WebViewTitleBar = 2131492944;
	public static final int WebViewBackground = 2131492943;
	public static final int SecureCall = 2131492912;
	/**
	 * Three registration state colours: green, orange and red.
	 */
	public static final int RegisteredGreen = 2131492906;
	public static final int RegisteredOrange = 2131492907;
	public static final int RegisteredRed = 2131492908;
	public static final int NewGiftHighlight = 2131492901;
	public static final int SettingHeader = 2131492914;
	public static final int Red = 2131492904;
	public static final int RecentChildBackground = 2131492903;
	public static final int CountdownCircle = 2131492878;
	public static final int ListViewRowBackground = 2131492895;
	/**
	 * The Status group pairs base colours with Dark variants for purple, grey and green;
	 * StatusPurpleDark is declared further down.
	 */
	public static final int StatusPurple = 2131492926;
	public static final int BlueHighlight = 2131492868;
	public static final int StatusGrey = 2131492924;
	public static final int StatusGreyDark = 2131492925;
	public static final int StatusGreen = 2131492922;
	public static final int StatusGreenDark = 2131492923;
	public static final int RedHighlight = 2131492905;
	public static final int SettingsRow = 2131492918;
	public static final int Black = 2131492867;
	public static final int White = 2131492945;
	public static final int ContactViewHorizonUser = 2131492877;
	public static final int ContactViewHighlight = 2131492876;
	public static final int StatusPurpleDark = 2131492927;
	public static final int TabRecents = 2131492933;
	public static final int TabContacts = 2131492931;
	public static final int TabConversations = 2131492932;
	public static final int TabSelected = 2131492934;
	public static final int TabUnselected = 2131492935;
	public static final int StickerTabHighlight = 2131492928;
	
	public static final int common_action_bar_splitter = 2131492947;
	
	/**
	 * For each of the google and plus sign-in text colours, in dark and light, four state entries
	 * (default, disabled, focused, pressed) are followed by one entry without a state suffix whose
	 * id sits in a separate, higher range.
	 */
	public static final int common_google_signin_btn_text_dark_default = 2131492948;
	public static final int common_google_signin_btn_text_dark_disabled = 2131492949;
	public static final int common_google_signin_btn_text_dark_focused = 2131492950;
	public static final int common_google_signin_btn_text_dark_pressed = 2131492951;
	public static final int common_google_signin_btn_text_dark = 2131492977;
	public static final int common_google_signin_btn_text_light_default = 2131492952;
	public static final int common_google_signin_btn_text_light_disabled = 2131492953;
	public static final int common_google_signin_btn_text_light_focused = 2131492954;
	public static final int common_google_signin_btn_text_light_pressed = 2131492955;
	public static final int common_google_signin_btn_text_light = 2131492978;
	public static final int common_plus_signin_btn_text_dark_default = 2131492956;
	public static final int common_plus_signin_btn_text_dark_disabled = 2131492957;
	public static final int common_plus_signin_btn_text_dark_focused = 2131492958;
	public static final int common_plus_signin_btn_text_dark_pressed = 2131492959;
	public static final int common_plus_signin_btn_text_dark = 2131492979;
	public static final int common_plus_signin_btn_text_light_default = 2131492960;
	public static final int common_plus_signin_btn_text_light_disabled = 2131492961;
	public static final int common_plus_signin_btn_text_light_focused = 2131492962;
	public static final int common_plus_signin_btn_text_light_pressed = 2131492963;
	public static final int common_plus_signin_btn_text_light = 2131492980;
    	
}
