package com.peltadex.android.horizoncalllibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;

import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.features.AdvertMessage;
import com.peltadex.android.horizoncalllibrary.layout.CountryListLoader;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.CalendarEntry;
import com.peltadex.android.horizoncalllibrary.support.CallLogEntry;
import com.peltadex.android.horizoncalllibrary.sticker.Sticker;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide state and helpers, all static: logging, the application context and app identity,
 * network state, phone-number utilities, contacts, app users, aliases and caches, avatars and file
 * paths. There is never an instance.
 */
public final class Session
{
	private static final String TAG = "Session";

	private Session()
	{
	}

	// ---------------------------------------------------------------- logging

	public static void logDebug(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void logWarning(String tag, String msg)
	{
		Log.w(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg, Throwable t)
	{
		Log.e(tag, String.valueOf(msg), t);
	}

	// ---------------------------------------------------------------- context and app identity

	private static Context context;

	public static String appName;
	public static String appVersion;
	public static String appBuild;
	public static String brandName;
	public static String packageName;
	public static String mainClassName;
	public static String storePlatform;
	public static String language;
	public static String deviceId;
	public static String gcmIdentifier;
	public static String defaultCountryLocale;
	public static String defaultIpAddress;
	public static String encryptionHost;
	public static String activationPort;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean isSatelliteApp;
	public static boolean isTravelApp;
	public static boolean isSmsOnlyApp;
	/** No resource of its own: the SMS-only build is the lite one. */
	public static boolean liteMode;
	public static boolean hideInviteAndCredit;
	/** No resource of its own: follows Preference_Hide_Invite_And_Credit_Transfer. */
	public static boolean creditTransferDisabled;

	/** The token that replaceAppName swaps for the app name in resource texts. */
	public static final String APP_NAME_TOKEN = "{app_name}";

	/**
	 * Keeps the application context of c. The first call also loads StringResources, so code
	 * without a Context can read the localized texts from then on.
	 */
	public static void setContext(Context c)
	{
		boolean first = (context == null);
		Context app = c.getApplicationContext();
		context = (app != null) ? app : c;
		if (first)
		{
			StringResources.load(context);
		}
	}

	public static Context getContext()
	{
		return context;
	}

	/**
	 * Fills the identity fields from the resources, the package manager, the locale and the
	 * display. Needs setContext first.
	 */
	@SuppressWarnings("deprecation")
	public static void initialise()
	{
		Resources res = context.getResources();

		appName = res.getString(StringResourceIds.app_name);
		brandName = res.getString(StringResourceIds.brand_name);
		packageName = res.getString(StringResourceIds.package_name);
		defaultIpAddress = res.getString(StringResourceIds.default_ip_address);
		encryptionHost = res.getString(StringResourceIds.encryption_host);
		activationPort = res.getString(StringResourceIds.activation_port);
		mainClassName = res.getString(StringResourceIds.Preference_Main_Class_Name);
		storePlatform = res.getString(StringResourceIds.Preference_Store_Platform);
		defaultCountryLocale = res.getString(StringResourceIds.Preference_Default_Country_Locale);
		gcmIdentifier = res.getString(StringResourceIds.Preference_GCM_Identifier);

		isSatelliteApp = res.getBoolean(PreferenceResources.Preference_Is_Satellite_App);
		isTravelApp = res.getBoolean(PreferenceResources.Preference_Is_Travel_App);
		isSmsOnlyApp = res.getBoolean(PreferenceResources.Preference_Is_SMS_Only_App);
		hideInviteAndCredit = res.getBoolean(PreferenceResources.Preference_Hide_Invite_And_Credit_Transfer);
		liteMode = isSmsOnlyApp;
		creditTransferDisabled = hideInviteAndCredit;

		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
			appBuild = String.valueOf(info.versionCode);
		}
		catch (Exception e)
		{
			logError(TAG, "Package info unavailable", e);
		}

		language = Locale.getDefault().getLanguage();
		DisplayMetrics metrics = res.getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		startCallRouter();
	}

	/**
	 * Called from MainActivity.onDestroy: drops the static reference to that activity, unless a
	 * newer one has already taken its place.
	 */
	public static void releaseActivity(MainActivity activity)
	{
		if (MainActivity.instance == activity)
		{
			MainActivity.instance = null;
		}
	}

	/** Puts the app name in place of APP_NAME_TOKEN; null stays null. */
	public static String replaceAppName(String text)
	{
		if (text == null)
		{
			return null;
		}
		String name = (appName != null) ? appName : context.getString(StringResourceIds.app_name);
		return text.replace(APP_NAME_TOKEN, name);
	}

	/** Shows count on the launcher icon, for launchers that take the badge broadcast. */
	public static void setAppBadgeCount(int count)
	{
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", mainClassName);
		context.sendBroadcast(intent);
	}

	/** Once nothing is unread, the message notifications are cleared. */
	public static void updateUnreadNotification(int count)
	{
		if (count == 0)
		{
			com.peltadex.android.horizoncalllibrary.notification.NotificationHelper.cancelMessageNotifications(context);
		}
	}

	// ---------------------------------------------------------------- network and runtime flags

	public static boolean forceLogin;
	public static boolean callRejected;
	/** Packet-loss figure to report with the next EndCall event; "" when there is none. */
	public static String pendingNumber = "";
	/** The licence validity timestamp. */
	public static String pushToken;
	/** The licence server's last response code. */
	public static int retryCount;
	/** Request code of the add-contact screen started from the dial pad. */
	public static final int notificationId = 11010;
	/** Request code of the add-contact screen started from a conversation. */
	public static final int requestCodeAddContact = 11011;
	public static boolean sendAsSms;
	public static boolean showPreviews;
	public static boolean addingContact;
	/** Set while the user is away in the contacts app adding a contact. */
	public static boolean monitoringSuspended;

	public static void suspendMonitoring()
	{
		monitoringSuspended = true;
	}

	public static boolean isNetworkAvailable()
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True with a network; otherwise shows the no-internet error on activity and returns false. */
	public static boolean ensureNetworkConnected(Activity activity)
	{
		if (isNetworkAvailable())
		{
			return true;
		}
		if (activity != null)
		{
			MainActivity.showErrorDialog(activity, activity.getString(StringResourceIds.Text_No_Internet_Connection));
		}
		return false;
	}

	/** A user blocked by the server (Setting.BlockUser) may send nothing but group details. */
	public static boolean isSendingBlocked()
	{
		return SettingsStore.getBoolean(Setting.BlockUser);
	}

	/** Called when the main screen resumes for a blocked user: the node registration is switched off. */
	public static void handleBlockedUser()
	{
		CallManager.setRegistrationActive(false);
	}

	// ---------------------------------------------------------------- call signalling

	/**
	 * The process's one CallRouter. callSignaling and callSocket are the same object, so the
	 * ringing socket that startRinging opens is the one that is answered, refused or watched for
	 * the caller's cancel. Made by initialise.
	 */
	public static CallRouter serverConnection;
	public static CallRouter callSignaling;
	public static CallRouter callSocket;

	private static void startCallRouter()
	{
		// CallRouter stores its base port back, so an unset port gets the node requests' 3010
		// rather than CallRouter's own 3000.
		int basePort = SettingsStore.getInt(Setting.BasePort);
		serverConnection = new CallRouter(SettingsStore.getString(Setting.ServerIP),
				SettingsStore.getString(Setting.ServerIPFailover), basePort == 0 ? 3010 : basePort);
		callSignaling = serverConnection;
		callSocket = serverConnection;
	}

	private static volatile boolean advertMode;

	/**
	 * The in-call flag: IpCallTask sets it when the media loop starts and runs the loop while it
	 * holds; hanging up clears it.
	 */
	public static boolean isAdvertMode()
	{
		return advertMode;
	}

	public static void setAdvertMode(boolean inCall)
	{
		advertMode = inCall;
	}

	/** True while an app call is up (isAdvertMode). */
	public static boolean isConnected()
	{
		return isAdvertMode();
	}

	/** Same as isConnected: nothing that plays or opens media starts during a call. */
	public static boolean isBusy()
	{
		return isConnected();
	}

	/** The account is set up on this device. */
	public static boolean isLoggedIn()
	{
		return SettingsStore.getBoolean(Setting.AlreadyConfigured);
	}

	// ---------------------------------------------------------------- call charging

	/** Per-minute rates of the current call for quality 0, 1 and 2; all 0 means a free call. */
	public static float ratioX, ratioY, fadeAlpha;
	/** The mtc coefficients c0, c1 and c2 (the secondary rates). */
	public static float zoomLevel, density, lastScale;
	/** From a push's generic data: the message date (MMddHHmmss, UTC). */
	public static String lastPhone = "";
	/** From a push's generic data: the typing signal, -1 when absent. */
	public static int invalidId = -1;
	/** From a push's generic data: the caller's app permissions, -1 when absent. */
	public static int invalidRowId = -1;
	/** The credit handed to the ringing screen. */
	public static double credit;

	private static volatile long lastBillableAction;

	/** Records that credit was just taken off locally. */
	public static void markBillableAction()
	{
		lastBillableAction = System.currentTimeMillis();
	}

	/**
	 * A higher balance from the server is taken only once SendReceivedDelta ms have passed since
	 * the last local charge, since it may predate that charge.
	 */
	public static boolean canBill()
	{
		return System.currentTimeMillis() - lastBillableAction >= SettingsStore.getInt(Setting.SendReceivedDelta);
	}

	/** The user must top up first, and has neither credit nor gift credit. */
	public static boolean hasInsufficientCredit()
	{
		return SettingsStore.getBoolean(Setting.MustTopUpBeforeUsing) && CallRouter.chargeCalculator.getBalance() == 0
				&& hasNoGiftCredit();
	}

	public static boolean hasNoGiftCredit()
	{
		return !CallRouter.routingState.hasGiftBalance();
	}

	// ---------------------------------------------------------------- call audio and notifications

	/** Set when a screen leaves for one that may play sounds (the dial pad, the main screen). */
	public static boolean soundEnabled;
	/** While set, the call screen does not take over a running call again on resume. */
	public static boolean vibrateEnabled;
	/**
	 * Set while no call is being placed or run: the call screen starts a call on resume only then.
	 * IpCallTask clears it when its call starts; closing the call screen or accepting a ringing
	 * call sets it again.
	 */
	private static volatile boolean notificationsEnabled = true;

	public static boolean isNotificationsEnabled()
	{
		return notificationsEnabled;
	}

	public static void setNotificationsEnabled(boolean enabled)
	{
		notificationsEnabled = enabled;
	}

	/** Routes call audio to a Bluetooth headset, when one is connected. */
	public static void enableBluetoothSco(android.media.AudioManager am)
	{
		if (am != null && am.isBluetoothScoAvailableOffCall() && !am.isBluetoothScoOn())
		{
			try
			{
				am.startBluetoothSco();
				am.setBluetoothScoOn(true);
			}
			catch (RuntimeException e)
			{
				logError(TAG, "Bluetooth SCO could not be started", e);
			}
		}
	}

	/** Takes call audio back from a Bluetooth headset. */
	public static void disableBluetoothSco(android.media.AudioManager am)
	{
		if (am != null && am.isBluetoothScoOn())
		{
			am.setBluetoothScoOn(false);
			am.stopBluetoothSco();
		}
	}

	/** A screen that plays voice on the call stream takes the audio route (see enableBluetoothSco). */
	public static void registerAudioManager(android.media.AudioManager am)
	{
		enableBluetoothSco(am);
	}

	public static void releaseAudioManager(android.media.AudioManager am)
	{
		disableBluetoothSco(am);
	}

	/** Speex qualities used when the account sets none (CallQuality1..3), for call quality 0, 1, 2. */
	private static final int[] DEFAULT_SPEEX_QUALITY = { 3, 5, 8 };
	/**
	 * A call packet of 5 frames must stay under the 229 bytes of a control packet; Speex quality 9
	 * (228 bytes) is the highest that does.
	 */
	private static final int MAX_SPEEX_QUALITY = 9;

	/** The Speex quality (0-10) for call quality 0 (low), 1 (medium) or 2 (high). */
	public static int getCallQualityRating(int quality)
	{
		int index = Math.max(0, Math.min(2, quality));
		Setting setting = (index == 0) ? Setting.CallQuality1 : (index == 1) ? Setting.CallQuality2 : Setting.CallQuality3;
		int rating = SettingsStore.getInt(setting);
		if (rating <= 0)
		{
			rating = DEFAULT_SPEEX_QUALITY[index];
		}
		return Math.min(rating, MAX_SPEEX_QUALITY);
	}

	// ---------------------------------------------------------------- secure-chat key store

	/** Keys from the key server by number ("00"+number), newest first; kept for this process. */
	private static final Map<String, ArrayList<NamedDate>> keyStore = new HashMap<String, ArrayList<NamedDate>>();
	/** The last key-request failure by number. */
	private static final Map<String, String> keyRequestErrors = Collections.synchronizedMap(new HashMap<String, String>());

	/** Stores a key the key server sent for number, valid until expiry. */
	public static void addCallLog(String number, String key, java.util.Date expiry)
	{
		NamedDate entry = new NamedDate();
		entry.setName(key);
		entry.setDate(expiry);
		synchronized (keyStore)
		{
			ArrayList<NamedDate> keys = keyStore.get(number);
			if (keys == null)
			{
				keys = new ArrayList<NamedDate>();
				keyStore.put(number, keys);
			}
			keys.add(0, entry);
		}
		keyRequestErrors.remove(number);
	}

	/**
	 * The keys for number (NamedDate.getName() is the key, getDate() its expiry), newest first,
	 * so older messages can still be decrypted; null when there are none, which makes callers
	 * request one.
	 */
	public static ArrayList<NamedDate> getCallLog(String number)
	{
		synchronized (keyStore)
		{
			ArrayList<NamedDate> keys = keyStore.get(number);
			return (keys == null) ? null : new ArrayList<NamedDate>(keys);
		}
	}

	public static List<NamedDate> getKeyList(String number)
	{
		return getCallLog(number);
	}

	/** Records why a key request for number failed. */
	public static void addGroupDetails(String number, String errorText)
	{
		keyRequestErrors.put(number, errorText);
		logWarning(TAG, "Key request for " + number + " failed: " + errorText);
	}

	/** The newest unexpired key stored for the conversation with number; null when there is none. */
	public static String getPrivateKey(String number)
	{
		ArrayList<NamedDate> keys = getCallLog(toStoredNumber(number));
		if (keys == null)
		{
			return null;
		}
		java.util.Date expiry = keys.get(0).getDate();
		return (expiry != null && !expiry.after(new java.util.Date())) ? null : keys.get(0).getName();
	}

	/** Forgets the keys stored for number, so a secure conversation with it needs a new key. */
	public static void removeSecureRecipient(String number)
	{
		synchronized (keyStore)
		{
			keyStore.remove(toStoredNumber(number));
		}
	}

	/** Clears the last key-request failure recorded for number. */
	public static void resetSecureSession(String number)
	{
		keyRequestErrors.remove(toStoredNumber(number));
	}

	// ---------------------------------------------------------------- phone numbers and userexts

	/**
	 * Keeps the dialable characters: digits, '+', '#' and '*'. Spaces, dashes, brackets and
	 * letters go, so a name gives "". Null gives "".
	 */
	public static String normalizePhoneNumber(String number)
	{
		if (number == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++)
		{
			char c = number.charAt(i);
			if ((c >= '0' && c <= '9') || c == '+' || c == '#' || c == '*')
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** A dial string (possibly URI-encoded) in the "00" international form, e.g. "+44 20" gives "004420". */
	public static String normalizeNumber(String number)
	{
		String n = normalizePhoneNumber(Uri.decode(number));
		return n.startsWith("+") ? "00" + n.substring(1) : n;
	}

	/**
	 * Removes the formatting and dial characters (space, '-', '(', ')', '.', '/', '+', '#', '*')
	 * and keeps everything else, so text that is not a number still fails to parse.
	 */
	public static String stripDialCharacters(String number)
	{
		if (number == null)
		{
			return "";
		}
		return number.replaceAll("[\\s\\-().+#*/]", "");
	}

	/** The digits of a number without its "+" or "00" international prefix, e.g. "+44 77" gives "4477". */
	public static String toUserextNumber(String number)
	{
		String digits = normalizePhoneNumber(number).replaceAll("[+#*]", "");
		return digits.startsWith("00") ? digits.substring(2) : digits;
	}

	/**
	 * An international number for display ("+4477...") or, with dialable, for dialling
	 * ("004477..."). National numbers (leading 0) and anything that is not a number come back as
	 * given.
	 */
	public static String formatNumber(String number, boolean dialable)
	{
		if (!isPhoneNumber(number))
		{
			return number;
		}
		String digits = toUserextNumber(number);
		if (digits.startsWith("0"))
		{
			return digits;
		}
		return (dialable ? "00" : "+") + digits;
	}

	/** The number the user with this userext is shown as, e.g. "+4477...". */
	public static String getDisplayNumber(long userExt)
	{
		return "+" + getAliasFromUserExt(userExt);
	}

	/** The userext that messages to this number go to, as text. */
	public static String getSubscriberId(String number)
	{
		String digits = toUserextNumber(number);
		try
		{
			return String.valueOf(getUserExtFromAlias(Long.parseLong(digits)));
		}
		catch (NumberFormatException e)
		{
			return digits;
		}
	}

	public static boolean isPhoneNumber(String s)
	{
		return s != null && s.trim().matches("\\+?[0-9][0-9 ()\\-.]*");
	}

	/** Group ids are numbers whose userext form starts with 999. */
	public static boolean isGroupAddress(String number)
	{
		return isPhoneNumber(number) && toUserextNumber(number).startsWith("999");
	}

	/** App-side numbers (groups, the service, other 999 numbers), with or without the country code. */
	public static boolean isSpecialNumber(String number)
	{
		return hasServicePrefix(number, "999");
	}

	/** The service number (9991767), which cannot be answered. */
	public static boolean isNoReplyNumber(String number)
	{
		return hasServicePrefix(number, "9991767");
	}

	private static boolean hasServicePrefix(String number, String prefix)
	{
		if (number == null || !isPhoneNumber(number))
		{
			return false;
		}
		String digits = toUserextNumber(number);
		int countryCode = SettingsStore.getInt(Setting.CountryCode);
		return digits.startsWith(prefix) || (countryCode > 0 && digits.startsWith(countryCode + prefix));
	}

	/**
	 * Stores the dial prefix that begins number (international form, "+" or "00" allowed) as
	 * Setting.CountryCode; the longest prefix in the country list wins. Nothing is stored when
	 * none matches.
	 */
	public static void setCountryCodeFromNumber(Activity activity, String number)
	{
		List<String> prefixes = new ArrayList<String>();
		new CountryListLoader().loadCountries(activity, prefixes, new ArrayList<String>(), new ArrayList<String>(), "");
		String digits = toUserextNumber(number);
		String best = "";
		for (String prefix : prefixes)
		{
			String p = toUserextNumber(prefix);
			if (p.length() > best.length() && digits.startsWith(p))
			{
				best = p;
			}
		}
		if (best.length() > 0)
		{
			SettingsStore.setInt(Setting.CountryCode, Integer.parseInt(best));
		}
	}

	/**
	 * Moves the conversations of the account oldExt to the account newExt in Users/Chats. Running
	 * it again changes nothing.
	 */
	public static void migrateUser(long oldExt, long newExt)
	{
		if (oldExt == newExt)
		{
			return;
		}
		SQLiteDatabase db = db();
		long oldId = queryLong("SELECT _id FROM Users WHERE Number=?", -1, String.valueOf(oldExt));
		if (oldId < 0)
		{
			return;
		}
		long newId = queryLong("SELECT _id FROM Users WHERE Number=?", -1, String.valueOf(newExt));
		if (newId < 0)
		{
			ContentValues values = new ContentValues();
			values.put("Number", String.valueOf(newExt));
			db.update("Users", values, "_id=?", new String[] { String.valueOf(oldId) });
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("UserID", newId);
			db.update("Chats", values, "UserID=?", new String[] { String.valueOf(oldId) });
		}
	}

	// ---------------------------------------------------------------- contacts

	/** The contact id for a number or e-mail address as text, as MessagesActivity.lookupContactId finds it. */
	public static String getContactId(String number)
	{
		return MessagesActivity.lookupContactId(context, number);
	}

	public static long getContactIdByNumber(String number)
	{
		return Long.parseLong(getContactId(number));
	}

	/** The name of the contact with this number or e-mail address, "" when there is none. */
	public static String getContactName(String number)
	{
		String[] contact = findContact(number);
		return (contact == null || contact[1] == null) ? "" : contact[1];
	}

	/**
	 * The contact's name; failing that, with useFriendlyName, the friendly name the user sent us;
	 * failing that, the number itself.
	 */
	public static String getContactName(String number, boolean useFriendlyName)
	{
		String name = getContactName(number);
		if (name.length() == 0 && useFriendlyName)
		{
			name = getFriendlyName(number);
		}
		return name.length() == 0 ? number : name;
	}

	/**
	 * A conversation title: the contact's name, else the group's pretty name, else (with
	 * useFriendlyName) the friendly name, else the number formatted for display.
	 */
	public static String getDisplayName(String number, boolean useFriendlyName)
	{
		String name = getContactName(number);
		if (name.length() == 0)
		{
			name = getPrettyName(number);
		}
		if (name.length() == 0 && useFriendlyName)
		{
			name = getFriendlyName(number);
		}
		return name.length() == 0 ? formatNumber(number, false) : name;
	}

	/** {contact id, display name} for a phone number or e-mail address, or null. */
	private static String[] findContact(String number)
	{
		if (number == null || number.trim().length() == 0)
		{
			return null;
		}
		if (number.startsWith("00"))
		{
			number = number.replaceFirst("00", "+");
		}
		String[] contact = queryRow(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null);
		if (contact == null)
		{
			// Not a phone number, so look for an e-mail contact
			contact = queryRow(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null);
		}
		return contact;
	}

	public static String getContactDisplayName(long contactId)
	{
		String[] row = queryRow(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null);
		return (row == null || row[0] == null) ? "" : row[0];
	}

	/** The id of the first raw contact of the number's contact, "-1" when there is none. */
	public static String getRawContactId(String number)
	{
		long contactId = getContactIdByNumber(number);
		String[] row = contactId < 0 ? null : queryRow(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts._ID }, ContactsContract.RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) });
		return row == null ? "-1" : row[0];
	}

	/** True when any phone number of the contact belongs to an app user. */
	public static boolean isAppUserByContactId(Context c, long contactId)
	{
		Cursor cursor = null;
		try
		{
			cursor = (c != null ? c : context).getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
			while (cursor != null && cursor.moveToNext())
			{
				if (isAppUser(cursor.getString(0)))
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			logError(TAG, "App user check failed for contact " + contactId, e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return false;
	}

	/** Adds a row to Contacts_New, the table being rebuilt. */
	public static void addContactNew(long contactId, String displayName, String sortName, boolean isAppUser)
	{
		storeContact("Contacts_New", contactId, displayName, sortName, isAppUser);
	}

	/** Stores the contact in Contacts, replacing any row it already has there. */
	public static void saveContact(long contactId, String displayName, String sortName, boolean isAppUser)
	{
		storeContact("Contacts", contactId, displayName, sortName, isAppUser);
	}

	private static void storeContact(String table, long contactId, String displayName, String sortName, boolean isAppUser)
	{
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put("ContactID", contactId);
		values.put("DisplayName", displayName);
		values.put("SortName", sortName);
		values.put("IsAppUser", isAppUser ? 1 : 0);
		db.delete(table, "ContactID=?", new String[] { String.valueOf(contactId) });
		db.insert(table, null, values);
	}

	public static void deleteContact(String contactId)
	{
		db().delete("Contacts", "ContactID=?", new String[] { contactId });
	}

	private static volatile boolean contactSyncDone;
	private static volatile boolean contactSyncRunning;

	public static boolean isContactSyncDone()
	{
		return contactSyncDone;
	}

	public static void setContactSyncDone(boolean done)
	{
		contactSyncDone = done;
	}

	/** True while a contact sync runs (StartupTask, SettingsMainSyncTask, ContactChecker). */
	public static boolean isSecureMode()
	{
		return contactSyncRunning;
	}

	public static void setSecureMode(boolean running)
	{
		contactSyncRunning = running;
	}

	// ---------------------------------------------------------------- app users (Horizon_Users)

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Numbers are kept in userext form, so "+44 77", "004477" and "4477" are one user; a number as
	 * an address book holds it in national form ("077...") is also looked up in dialled form.
	 */
	public static boolean isAppUser(String number)
	{
		String key = toUserextNumber(number);
		String dialled = toUserextNumber(CallRouter.PhoneNumberUtils.normalizeNumber(number));
		return key.length() > 0 && queryString("SELECT _id FROM Horizon_Users WHERE Number=? OR Number=?", key, dialled) != null;
	}

	/** True when the number was not an app user before. */
	public static boolean addNumberToAppUsers(String number)
	{
		String key = toUserextNumber(number);
		if (key.length() == 0 || isAppUser(key))
		{
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("Number", key);
		return db().insert("Horizon_Users", null, values) != -1;
	}

	/** Status 1 is online, 0 offline; going online also records the time as last seen. */
	public static void updateHorizonUserStatus(String number, int status)
	{
		ContentValues values = new ContentValues();
		values.put("Status", status);
		if (status == 1)
		{
			values.put("Date", new SimpleDateFormat(DATE_PATTERN, Locale.US).format(Calendar.getInstance().getTime()));
		}
		db().update("Horizon_Users", values, "Number=?", new String[] { toUserextNumber(number) });
	}

	public static List<String> getAppUsers()
	{
		List<String> users = new ArrayList<String>();
		Cursor cursor = db().rawQuery("SELECT Number FROM Horizon_Users", null);
		try
		{
			while (cursor.moveToNext())
			{
				users.add(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return users;
	}

	/** When the app user was last seen online, as "yyyy-MM-dd HH:mm:ss"; "" when unknown. */
	public static String getLastSeen(String number)
	{
		String date = queryString("SELECT Date FROM Horizon_Users WHERE Number=?", toUserextNumber(number));
		return date == null ? "" : date;
	}

	/**
	 * The latest last-seen time among the numbers, with that user's status (1 online) as index;
	 * null when none of them has been seen.
	 */
	public static CalendarEntry getFirstLastSeen(String[] numbers)
	{
		CalendarEntry latest = null;
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
		for (String number : numbers)
		{
			Cursor cursor = db().rawQuery("SELECT Date, Status FROM Horizon_Users WHERE Number=? AND Date IS NOT NULL",
					new String[] { toUserextNumber(number) });
			try
			{
				if (cursor.moveToFirst())
				{
					Calendar seen = Calendar.getInstance();
					seen.setTime(format.parse(cursor.getString(0)));
					if (latest == null || seen.after(latest.getCalendar()))
					{
						latest = new CalendarEntry(seen, cursor.getInt(1));
					}
				}
			}
			catch (ParseException e)
			{
				logError(TAG, "Stored last seen date was invalid", e);
			}
			finally
			{
				cursor.close();
			}
		}
		return latest;
	}

	// ---------------------------------------------------------------- aliases, names, caches

	/** Records that alias (a phone number) belongs to the app user userExt. */
	public static void addAlias(long alias, long userExt)
	{
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put("Alias", alias);
		values.put("UserExt", userExt);
		db.delete("Aliass", "Alias=?", new String[] { String.valueOf(alias) });
		db.insert("Aliass", null, values);
	}

	/** The alias of userExt, or userExt itself when it has none. */
	public static long getAliasFromUserExt(long userExt)
	{
		return queryLong("SELECT Alias FROM Aliass WHERE UserExt=?", userExt, String.valueOf(userExt));
	}

	/** The userext behind alias, or alias itself when it is none. */
	public static long getUserExtFromAlias(long alias)
	{
		return queryLong("SELECT UserExt FROM Aliass WHERE Alias=?", alias, String.valueOf(alias));
	}

	/** The group name of the conversation with this number, "" when there is none. */
	public static String getPrettyName(String number)
	{
		if (number == null)
		{
			return "";
		}
		String name = queryString("SELECT Chats.PrettyName FROM Chats, Groups WHERE Chats.GroupID=Groups._id"
				+ " AND (Groups.Number=? OR Groups.Number=?)", number, "00" + toUserextNumber(number));
		return name == null ? "" : name;
	}

	/** The name the user with this number sent in their metadata, "" when there is none. */
	public static String getFriendlyName(String number)
	{
		if (number == null)
		{
			return "";
		}
		String name = queryString("SELECT FriendlyName FROM FriendlyNames WHERE UserExt=? OR UserExt=?", number,
				toUserextNumber(number));
		return name == null ? "" : name;
	}

	/** Keeps the friendly name received in a user's metadata, replacing the one stored before. */
	public static void saveFriendlyName(String number, String friendlyName)
	{
		String key = isPhoneNumber(number) ? toUserextNumber(number) : number;
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put("UserExt", key);
		values.put("FriendlyName", friendlyName);
		db.delete("FriendlyNames", "UserExt=?", new String[] { key });
		db.insert("FriendlyNames", null, values);
	}

	/** Display names by number, filled and cleared by the list adapters. */
	public static final Map<String, String> stringCache = Collections.synchronizedMap(new HashMap<String, String>());
	/** Contact ids by number, filled by the list adapters. */
	public static final Map<String, Long> longCache = Collections.synchronizedMap(new HashMap<String, Long>());
	/** Encryption key ids received per number (cacheDisplayName). */
	private static final Map<String, String> keyCache = Collections.synchronizedMap(new HashMap<String, String>());

	public static String getCachedString(String key)
	{
		return stringCache.get(key);
	}

	public static Long getCachedLong(String key)
	{
		return longCache.get(key);
	}

	public static void clearLongCache()
	{
		longCache.clear();
	}

	public static void cacheDisplayName(String key, String value)
	{
		keyCache.put(key, value);
	}

	public static String getCachedDisplayName(String key)
	{
		return keyCache.get(key);
	}

	/** Forgets everything cached for the number. */
	public static void clearCachedValues(String number)
	{
		stringCache.remove(number);
		longCache.remove(number);
		keyCache.remove(number);
	}

	/** Every conversation owes its peer our picture and name again. */
	public static void markAllMetaDataNeedsToBeSent()
	{
		ContentValues values = new ContentValues();
		values.put("NewMetaDataSent", 1);
		db().update("Chats", values, null, null);
	}

	public static void markMetaDataNeedsToBeSentForUserExt(long userExt)
	{
		ContentValues values = new ContentValues();
		values.put("NewMetaDataSent", 1);
		db().update("Chats", values, "GroupID IN (SELECT _id FROM Groups WHERE Number=? OR Number=?)",
				new String[] { "00" + userExt, String.valueOf(userExt) });
	}

	/** The account details string last stored by updateLatestUserInfo, or null. */
	public static String getLatestUserInfo()
	{
		return queryString("SELECT UserInfo FROM LastUserUnfo ORDER BY _id DESC LIMIT 1");
	}

	public static void updateLatestUserInfo(String info)
	{
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put("UserInfo", info);
		db.beginTransaction();
		try
		{
			db.delete("LastUserUnfo", null, null);
			db.insert("LastUserUnfo", null, values);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	// ---------------------------------------------------------------- bitmaps and avatars

	/** Id with which SettingsFragment asks for the user's own profile picture. */
	private static final long OWN_PROFILE_ID = -200L;

	private static final int[] AVATAR_COLOURS = { 0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B };

	/** The largest centred circle of bitmap, transparent outside; null stays null. */
	public static Bitmap toCircleBitmap(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * Blurs a copy of the bitmap for a header background. Below API 19, or for a null bitmap,
	 * the input is returned unchanged.
	 */
	@SuppressLint("NewApi")
	public static Bitmap blurBitmap(Context c, Bitmap bmp)
	{
		if (Build.VERSION.SDK_INT < 19)
		{
			return bmp; //blur only applied from KitKat
		}

		//Let's create an empty bitmap with the same size of the bitmap we want to blur
		Bitmap outBitmap = null;
		// The output bitmap takes the input's size and config, since the output allocation is
		// built from it and must match the input allocation.
		if (bmp != null)
			outBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
		else
			return bmp;

		//Instantiate a new Renderscript
		RenderScript rs = RenderScript.create(c);

		//Create an Intrinsic Blur Script using the Renderscript
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

		//Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
		Allocation allIn = Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
		// Element.U8_4 expects 4-byte-per-pixel (ARGB_8888) bitmaps for both allocations.
		Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

		//Set the radius of the blur
		blurScript.setRadius(1.f);

		//Perform the Renderscript
		blurScript.setInput(allIn);
		// Radius 1 is the lightest blur; ScriptIntrinsicBlur accepts radii above 0 up to 25.
		blurScript.forEach(allOut);

		//Copy the final bitmap created by the out Allocation to the outBitmap
		allOut.copyTo(outBitmap);

		//After finishing everything, we destroy the Renderscript.
		rs.destroy();

		return outBitmap;
	}

	/**
	 * A round avatar showing the initials of name (first and last word) on a colour picked by
	 * the name. A name without a letter gets the round default avatar.
	 */
	public static Bitmap getAvatarForNumber(String name)
	{
		String initials = "";
		if (name != null)
		{
			String[] words = name.trim().split("\\s+");
			for (int i = 0; i < words.length; i += Math.max(1, words.length - 1))
			{
				if (words[i].length() > 0 && Character.isLetter(words[i].charAt(0)))
				{
					initials += words[i].substring(0, 1).toUpperCase(Locale.getDefault());
				}
			}
		}
		if (initials.length() == 0)
		{
			return toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), DrawableIds.default_avatar));
		}
		int size = 160;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(AVATAR_COLOURS[Math.abs(name.hashCode() % AVATAR_COLOURS.length)]);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size * 0.4f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(initials, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
		return bitmap;
	}

	/**
	 * The round app profile picture received for this number (or id), stored as
	 * "&lt;id&gt;_profile_picture.png/.jpg"; -200 asks for the user's own picture. Null when
	 * there is none.
	 */
	public static Bitmap loadProfilePicture(Context c, long id)
	{
		String[] names = (id == OWN_PROFILE_ID) ? new String[] { "profile_picture.png" }
				: new String[] { id + "_profile_picture.png", id + "_profile_picture.jpg" };
		for (String name : names)
		{
			File file = new File(Constants.getPictureDir(), name);
			if (file.exists())
			{
				return toCircleBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			}
		}
		return null;
	}

	/**
	 * The photo of the phone contact, round when circular, the small version when thumbnail;
	 * null when the contact has none.
	 */
	public static Bitmap loadContactPhotoDefault(Context c, long contactId, boolean circular, boolean thumbnail)
	{
		if (contactId < 0)
		{
			return null;
		}
		InputStream stream = null;
		try
		{
			stream = ContactsContract.Contacts.openContactPhotoInputStream((c != null ? c : context).getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), !thumbnail);
			Bitmap bitmap = (stream == null) ? null : BitmapFactory.decodeStream(stream);
			return circular ? toCircleBitmap(bitmap) : bitmap;
		}
		catch (Exception e)
		{
			logError(TAG, "Could not load the photo of contact " + contactId, e);
			return null;
		}
		finally
		{
			closeQuietly(stream);
		}
	}

	// ---------------------------------------------------------------- files and URIs

	/**
	 * The file path behind a file, content or document URI; null when it cannot be found.
	 */
	@SuppressLint("NewApi")
	public static String getPathFromUri(Context c, Uri uri)
	{
		if (uri == null)
		{
			return null;
		}
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(c, uri))
		{
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority))
			{
				return "primary".equalsIgnoreCase(split[0]) && split.length > 1
						? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
			}
			if ("com.android.providers.downloads.documents".equals(authority))
			{
				try
				{
					return getDataColumn(c, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId)), null, null);
				}
				catch (NumberFormatException e)
				{
					return null;
				}
			}
			if ("com.android.providers.media.documents".equals(authority) && split.length > 1)
			{
				Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
				return contentUri == null ? null : getDataColumn(c, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme()))
		{
			return getDataColumn(c, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme()))
		{
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context c, Uri uri, String selection, String[] args)
	{
		Cursor cursor = null;
		try
		{
			cursor = c.getContentResolver().query(uri, new String[] { "_data" }, selection, args, null);
			return (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : null;
		}
		catch (Exception e)
		{
			logError(TAG, "Could not resolve " + uri, e);
			return null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/** The whole file as text, or null when it cannot be read. */
	public static String readTextFile(String folder, String fileName)
	{
		FileInputStream in = null;
		try
		{
			File file = new File(folder, fileName);
			in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length)
			{
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0)
				{
					break;
				}
				read += n;
			}
			return new String(bytes, 0, read, "UTF-8");
		}
		catch (Exception e)
		{
			logError(TAG, "Could not read " + folder + fileName, e);
			return null;
		}
		finally
		{
			closeQuietly(in);
		}
	}

	// ---------------------------------------------------------------- chats, groups and conversation state

	/**
	 * Serialises the find-or-create of conversation rows and the counter updates, which the push
	 * thread and the screens both do.
	 */
	private static final Object chatLock = new Object();

	/** The Style columns a conversation may set with saveStyle. */
	private static final List<String> STYLE_COLUMNS = java.util.Arrays.asList("ConversationAvatar",
			"ConversationListBackground", "ConversationListTextColour", "ConversationListBorderColour",
			"ConversationBackground", "ConversationTitlebarBackground", "ConversationTitlebarTextColour",
			"ConversationBubbleFromBackground", "ConversationBubbleFromTextColour", "ConversationBubbleToBackground",
			"ConversationBubbleToTextColour", "IncomingMessageTone", "IncomingCallTone");

	/**
	 * The form a conversation is stored under in Groups.Number: phone numbers and group ids in the
	 * "00" international form ("+4477..." and "4477..." give "004477..."), national numbers (leading
	 * 0) and e-mail addresses as given.
	 */
	private static String toStoredNumber(String number)
	{
		if (number == null)
		{
			return "";
		}
		String n = number.trim();
		if (!isPhoneNumber(n))
		{
			return n;
		}
		n = normalizeNumber(n);
		return n.startsWith("0") ? n : "00" + n;
	}

	/** Groups._id of the conversation with this number (in any of its forms), -1 when there is none. */
	public static long getGroupId(String number)
	{
		return queryLong("SELECT _id FROM Groups WHERE Number=? OR Number=? ORDER BY _id LIMIT 1", -1, toStoredNumber(number),
				number == null ? "" : number);
	}

	/** Chats._id of the conversation with this number, -1 when there is none. */
	public static long getChatIdByNumber(String number)
	{
		return queryLong("SELECT Chats._id FROM Chats, Groups WHERE Chats.GroupID=Groups._id AND (Groups.Number=? OR Groups.Number=?)"
				+ " ORDER BY Chats._id LIMIT 1", -1, toStoredNumber(number), number == null ? "" : number);
	}

	/** The current time in the stored date form. */
	private static String storageNow()
	{
		return DateFormatter.format(Calendar.getInstance());
	}

	/** The stored-form time seconds from now. */
	private static String storageTimeIn(int seconds)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, seconds);
		return DateFormatter.format(calendar);
	}

	/** Users._id of the account now registered (Setting.UserExt), made on first use. */
	private static long currentUserRow()
	{
		String userExt = String.valueOf(SettingsStore.getLong(Setting.UserExt));
		long userId = queryLong("SELECT _id FROM Users WHERE Number=? ORDER BY _id LIMIT 1", -1, userExt);
		if (userId < 0)
		{
			ContentValues values = new ContentValues();
			values.put("Number", userExt);
			userId = db().insert("Users", null, values);
		}
		return userId;
	}

	/**
	 * Chats._id of the conversation with this number; its Groups and Chats rows are made when
	 * missing. A group and its chat are made together, so their ids stay the same.
	 */
	private static long findOrCreateChat(String number)
	{
		synchronized (chatLock)
		{
			long chatId = getChatIdByNumber(number);
			if (chatId >= 0)
			{
				return chatId;
			}
			SQLiteDatabase db = db();
			long groupId = getGroupId(number);
			if (groupId < 0)
			{
				ContentValues group = new ContentValues();
				group.put("Number", toStoredNumber(number));
				groupId = db.insert("Groups", null, group);
			}
			ContentValues chat = new ContentValues();
			chat.put("UserID", currentUserRow());
			chat.put("GroupID", groupId);
			chat.put("Date", storageNow());
			chat.put("NewTextMessages", 0);
			chat.put("NewVoicemails", 0);
			chat.put("UnsentMessages", 0);
			chat.put("UseSMS", 0);
			chat.put("FromLabel", "");
			chat.put("PrettyName", "");
			chat.put("UserPermissions", "");
			chat.put("IsPrivate", 0);
			chat.put("TTLDuration", 0);
			return db.insert("Chats", null, chat);
		}
	}

	/** Makes the conversation with this number if it does not exist yet. */
	public static void createGroup(String number)
	{
		findOrCreateChat(number);
	}

	/** Sets one Chats column of the chat with this id. */
	private static void updateChat(long chatId, String column, Object value)
	{
		ContentValues values = new ContentValues();
		if (value instanceof Integer)
		{
			values.put(column, (Integer) value);
		}
		else
		{
			values.put(column, (String) value);
		}
		db().update("Chats", values, "_id=?", new String[] { String.valueOf(chatId) });
	}

	/** Adds delta to a Chats counter, never going below 0; where is on Chats, with its one argument. */
	private static void addToChatCounter(String column, int delta, String where, long id)
	{
		synchronized (chatLock)
		{
			db().execSQL("UPDATE Chats SET " + column + "=MAX(IFNULL(" + column + ",0)+?,0) WHERE " + where,
					new Object[] { delta, id });
		}
	}

	public static void updateChatFromLabel(long chatId, String label)
	{
		updateChat(chatId, "FromLabel", label == null ? "" : label);
	}

	/** Sets the latest activity of the chat, which orders the conversation list. */
	public static void updateChatLatestDate(long chatId, String date)
	{
		updateChat(chatId, "Date", date);
	}

	/** A message went to this number: its conversation moves to the top of the list. */
	public static void updateConversation(String number)
	{
		long chatId = getChatIdByNumber(number);
		if (chatId >= 0)
		{
			updateChatLatestDate(chatId, storageNow());
		}
	}

	/** The latest activity (Chats.Date) of the conversation with this number, "" when there is none. */
	public static String getChatDate(String number)
	{
		String date = queryString("SELECT Chats.Date FROM Chats, Groups WHERE Chats.GroupID=Groups._id"
				+ " AND (Groups.Number=? OR Groups.Number=?) ORDER BY Chats._id LIMIT 1", toStoredNumber(number),
				number == null ? "" : number);
		return date == null ? "" : date;
	}

	/** The self-destruct seconds new messages to this number carry (getSelfDestructSeconds). */
	public static int getChatFlags(String number)
	{
		return getSelfDestructSeconds(number);
	}

	public static int getSelfDestructSeconds(String number)
	{
		return (int) queryLong("SELECT Chats.TTLDuration FROM Chats, Groups WHERE Chats.GroupID=Groups._id"
				+ " AND (Groups.Number=? OR Groups.Number=?) ORDER BY Chats._id LIMIT 1", 0, toStoredNumber(number),
				number == null ? "" : number);
	}

	public static void setSelfDestructSeconds(String number, int seconds)
	{
		updateChat(findOrCreateChat(number), "TTLDuration", seconds);
	}

	/** The group members' permissions "ext=permission,..." of the group with this name (or number), "" when unknown. */
	public static String getPermissionsByPrettyName(String prettyName)
	{
		if (prettyName == null)
		{
			return "";
		}
		String permissions = queryString("SELECT Chats.UserPermissions FROM Chats, Groups WHERE Chats.GroupID=Groups._id"
				+ " AND (Chats.PrettyName=? OR Groups.Number=?) ORDER BY Chats.Date DESC LIMIT 1", prettyName,
				toStoredNumber(prettyName));
		return permissions == null ? "" : permissions;
	}

	public static String getGroupKey(String groupName)
	{
		return getPermissionsByPrettyName(groupName);
	}

	/** Stores a received group event and the group's name and members' permissions. */
	public static void saveGroupDetails(PhoneNumbers msg, String groupName, String permissions, boolean secure)
	{
		saveGroupMessage(msg, groupName, permissions, secure);
	}

	/** The count of undelivered messages and the SMS choice of the chat with this group id. */
	public static void saveConversationState(long groupId, int unsent, boolean useSms)
	{
		ContentValues values = new ContentValues();
		values.put("UnsentMessages", unsent);
		values.put("UseSMS", useSms ? 1 : 0);
		db().update("Chats", values, "GroupID=?", new String[] { String.valueOf(groupId) });
	}

	/** As saveConversationState, for the chat with this id. */
	public static void updateChatUnsentMessages(long chatId, int unsent, boolean useSms)
	{
		ContentValues values = new ContentValues();
		values.put("UnsentMessages", unsent);
		values.put("UseSMS", useSms ? 1 : 0);
		db().update("Chats", values, "_id=?", new String[] { String.valueOf(chatId) });
	}

	/** Sets the unread count (NewTextMessages) of the chat with this group id. */
	public static void setUnreadCount(long groupId, int count)
	{
		ContentValues values = new ContentValues();
		values.put("NewTextMessages", count);
		db().update("Chats", values, "GroupID=?", new String[] { String.valueOf(groupId) });
	}

	/** Changes the unread count of the chat with this group id by delta. */
	public static void updateUnreadCount(long groupId, int delta)
	{
		addToChatCounter("NewTextMessages", delta, "GroupID=?", groupId);
	}

	/** Sets the other counters (new voice mails, unsent messages) of the chat with this group id. */
	public static void setMessageCount(long groupId, int count)
	{
		ContentValues values = new ContentValues();
		values.put("NewVoicemails", count);
		values.put("UnsentMessages", count);
		db().update("Chats", values, "GroupID=?", new String[] { String.valueOf(groupId) });
	}

	public static void updateNewTextMessages(long chatId, int delta)
	{
		addToChatCounter("NewTextMessages", delta, "_id=?", chatId);
	}

	public static void updateNewVoicemails(long chatId, int delta)
	{
		addToChatCounter("NewVoicemails", delta, "_id=?", chatId);
	}

	/** A voice mail arrived in the conversation with this group id. */
	public static void updateVoicemailGroup(long groupId)
	{
		addToChatCounter("NewVoicemails", 1, "GroupID=?", groupId);
	}

	public static void resetAllNewVoicemails()
	{
		ContentValues values = new ContentValues();
		values.put("NewVoicemails", 0);
		db().update("Chats", values, null, null);
	}

	/** The unread messages of all conversations. */
	public static int countUnreadMessages()
	{
		return (int) queryLong("SELECT SUM(NewTextMessages) FROM Chats", 0);
	}

	/** Deletes the chat with its messages, and its group when no other chat uses it. */
	public static boolean deleteChat(long chatId)
	{
		synchronized (chatLock)
		{
			String chat = String.valueOf(chatId);
			long groupId = queryLong("SELECT GroupID FROM Chats WHERE _id=?", -1, chat);
			if (groupId < 0)
			{
				return false;
			}
			String group = String.valueOf(groupId);
			SQLiteDatabase db = db();
			db.beginTransaction();
			try
			{
				db.delete("Messages", "GroupID=?", new String[] { group });
				db.delete("Chats", "_id=?", new String[] { chat });
				if (queryLong("SELECT COUNT(*) FROM Chats WHERE GroupID=?", 0, group) == 0)
				{
					db.delete("Groups", "_id=?", new String[] { group });
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			return true;
		}
	}

	public static void deleteAllChats()
	{
		synchronized (chatLock)
		{
			SQLiteDatabase db = db();
			db.beginTransaction();
			try
			{
				db.delete("Messages", null, null);
				db.delete("Chats", null, null);
				db.delete("Groups", null, null);
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/** Deletes the messages of the conversation with this number and clears its counters. */
	public static void deleteGroupMessages(String number)
	{
		long groupId = getGroupId(number);
		if (groupId < 0)
		{
			return;
		}
		db().delete("Messages", "GroupID=?", new String[] { String.valueOf(groupId) });
		setUnreadCount(groupId, 0);
		setMessageCount(groupId, 0);
	}

	/** True for a secure (private) conversation: Chats.IsPrivate. */
	public static boolean isConversationPrivate(String number)
	{
		return queryLong("SELECT Chats.IsPrivate FROM Chats, Groups WHERE Chats.GroupID=Groups._id"
				+ " AND (Groups.Number=? OR Groups.Number=?) ORDER BY Chats._id LIMIT 1", 0, toStoredNumber(number),
				number == null ? "" : number) == 1;
	}

	public static void setConversationPrivate(String number, boolean isPrivate)
	{
		long chatId = isPrivate ? findOrCreateChat(number) : getChatIdByNumber(number);
		if (chatId >= 0)
		{
			updateChat(chatId, "IsPrivate", isPrivate ? 1 : 0);
		}
	}

	/** Secure messages can go to this number: the conversation is private and a key is stored for it. */
	public static boolean isEncryptionEnabled(String number)
	{
		ArrayList<NamedDate> keys = getCallLog(toStoredNumber(number));
		return isConversationPrivate(number) && keys != null && !keys.isEmpty();
	}

	/** Sets one Style column (see STYLE_COLUMNS) of the conversation with this number. */
	public static void saveStyle(String number, String column, String value)
	{
		if (!STYLE_COLUMNS.contains(column))
		{
			logWarning(TAG, "Unknown style column " + column);
			return;
		}
		synchronized (chatLock)
		{
			long chatId = findOrCreateChat(number);
			SQLiteDatabase db = db();
			long styleId = queryLong("SELECT Style._id FROM Style, Chats WHERE Style._id=Chats.StyleID AND Chats._id=?", -1,
					String.valueOf(chatId));
			ContentValues values = new ContentValues();
			values.put(column, value);
			if (styleId < 0)
			{
				styleId = db.insert("Style", null, values);
				updateChat(chatId, "StyleID", (int) styleId);
			}
			else
			{
				db.update("Style", values, "_id=?", new String[] { String.valueOf(styleId) });
			}
		}
	}

	// ---------------------------------------------------------------- message saving

	/**
	 * Stores a message in the conversation of msg.getNumber(), made when missing, and returns its
	 * Messages._id. A received unread message counts as unread in the chat; a secure one makes
	 * the conversation private. The self-destruct countdown of a sent message starts now, that of
	 * a received one when it is seen (markMessagesSeen). A non-empty group name and permissions are
	 * kept on the chat.
	 */
	private static long storeMessage(ChatThread msg, boolean isNew, boolean secure, String groupName, String permissions)
	{
		synchronized (chatLock)
		{
			long chatId = findOrCreateChat(msg.getNumber());
			long groupId = queryLong("SELECT GroupID FROM Chats WHERE _id=?", -1, String.valueOf(chatId));
			boolean outgoing = msg.getDirection() == 1 || msg.getDirection() == 3;
			String date = StringUtils.isNotEmpty(msg.getDate()) ? msg.getDate() : storageNow();

			ContentValues values = new ContentValues();
			values.put("GroupID", groupId);
			values.put("Direction", msg.getDirection());
			values.put("Message", msg.getBody() == null ? "" : msg.getBody());
			values.put("Type", msg.getType());
			values.put("Date", date);
			values.put("Data2", StringUtils.isNotEmpty(msg.getTime()) ? msg.getTime() : date);
			values.put("Status", msg.getStatus());
			values.put("Is_New", isNew ? 1 : 0);
			values.put("Reference", msg.getReference() == null ? "" : msg.getReference());
			values.put("Reference2", msg.getReference2() == null ? "" : msg.getReference2());
			values.put("Cost", 0);
			values.put("MessageId", msg.getMessageId());
			values.put("HeaderId", msg.getHeaderId());
			values.put("Is_CarbonCopy", msg.isCarbonCopy() ? 1 : 0);
			values.put("AckCount", 0);
			values.put("TTLTimeStamp", (outgoing && msg.getTimeToLive() > 0) ? storageTimeIn(msg.getTimeToLive()) : "");
			values.put("LinkID", "");
			values.put("TTLDuration", msg.getTimeToLive());
			long rowId = db().insert("Messages", null, values);

			String chat = String.valueOf(chatId);
			db().execSQL("UPDATE Chats SET Date=? WHERE _id=? AND (Date IS NULL OR Date<?)", new Object[] { date, chat, date });
			if (!outgoing && isNew)
			{
				addToChatCounter("NewTextMessages", 1, "_id=?", chatId);
			}
			if (secure)
			{
				updateChat(chatId, "IsPrivate", 1);
			}
			if (StringUtils.isNotEmpty(groupName))
			{
				updateChat(chatId, "PrettyName", groupName);
			}
			if (StringUtils.isNotEmpty(permissions))
			{
				updateChat(chatId, "UserPermissions", permissions);
			}
			return rowId;
		}
	}

	public static long saveMessage(ChatThread msg, boolean secure)
	{
		return storeMessage(msg, msg.isNew(), secure, null, null);
	}

	public static long saveOutgoingMessage(ChatThread msg, boolean secure)
	{
		return saveMessage(msg, secure);
	}

	public static long saveDirectMessage(DirectMessage msg, boolean secure)
	{
		return saveMessage(msg, secure);
	}

	public static long saveMessageWithFlag(DirectMessage msg, boolean secure)
	{
		return saveMessage(msg, secure);
	}

	/** A received group message; one whose sender asked for no read receipt is stored as read. */
	public static long saveMessageWithFlag(PhoneNumbers msg, boolean isRead, boolean secure)
	{
		return storeMessage(msg, msg.isNew() && !isRead, secure, null, null);
	}

	public static long saveGroupMessage(PhoneNumbers msg, String groupName, boolean secure)
	{
		return storeMessage(msg, msg.isNew(), secure, groupName, null);
	}

	public static long saveGroupMessage(PhoneNumbers msg, String groupName, String permissions, boolean secure)
	{
		return storeMessage(msg, msg.isNew(), secure, groupName, permissions);
	}

	/** A group event of this user's own making, with the group's name and permissions; hidden keeps it private. */
	public static long saveMessageWithPermissions(ChatThread msg, String groupName, String permissions, boolean hidden)
	{
		return storeMessage(msg, msg.isNew(), hidden, groupName, permissions);
	}

	/**
	 * A message from a user's number; key is the caller id that user presented (its CallerId
	 * segment), kept as that user's alias.
	 */
	public static long savePhoneMessage(PhoneNumbers msg, String key, boolean secure)
	{
		if (StringUtils.isNotEmpty(key) && !key.equals(toUserextNumber(msg.getNumber())))
		{
			try
			{
				addAlias(Long.parseLong(toUserextNumber(key)), Long.parseLong(toUserextNumber(msg.getNumber())));
			}
			catch (NumberFormatException e)
			{
				logWarning(TAG, "Caller id " + key + " is not a number");
			}
		}
		return saveMessage(msg, secure);
	}

	// ---------------------------------------------------------------- messages and header ids

	/** Message ids already handled by the push channel, newest last. */
	private static final Map<Long, Boolean> recentMessageIds = Collections.synchronizedMap(new java.util.LinkedHashMap<Long, Boolean>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Boolean> eldest)
		{
			return size() > 500;
		}
	});

	public static void addRecentMessageId(long messageId)
	{
		recentMessageIds.put(messageId, Boolean.TRUE);
	}

	public static boolean isRecentMessageId(long messageId)
	{
		return recentMessageIds.containsKey(messageId);
	}

	/** The largest push header id stored, 0 for none. */
	public static long getGreatestHeaderId()
	{
		return queryLong("SELECT MAX(HeaderId) FROM HeaderId", 0);
	}

	/** Keeps headerId when it is larger than the one stored. */
	public static void updateGreatestHeaderId(long headerId)
	{
		synchronized (chatLock)
		{
			if (headerId <= getGreatestHeaderId())
			{
				return;
			}
			SQLiteDatabase db = db();
			ContentValues values = new ContentValues();
			values.put("HeaderId", headerId);
			db.delete("HeaderId", null, null);
			db.insert("HeaderId", null, values);
		}
	}

	private static void updateMessage(long rowId, String column, Object value)
	{
		ContentValues values = new ContentValues();
		if (value instanceof Integer)
		{
			values.put(column, (Integer) value);
		}
		else
		{
			values.put(column, (String) value);
		}
		db().update("Messages", values, "_id=?", new String[] { String.valueOf(rowId) });
	}

	/** The send status (Messages.Status) of a stored message: 5 sending, 0 sent, 4 failed, 6 too large. */
	public static void setCallState(long rowId, int status)
	{
		updateMessage(rowId, "Status", status);
	}

	public static void updateMessageStatus(long rowId, int status)
	{
		setCallState(rowId, status);
	}

	public static void setMessageNew(long rowId, boolean isNew)
	{
		updateMessage(rowId, "Is_New", isNew ? 1 : 0);
	}

	public static void updateMessageIsNew(int rowId, boolean isNew)
	{
		setMessageNew(rowId, isNew);
	}

	/** An outgoing message stays new (Is_New) while it waits to be sent; that is what counts it as unsent. */
	public static void setMessagePending(long rowId, boolean pending)
	{
		setMessageNew(rowId, pending);
	}

	public static void updateMessageReference(long rowId, String reference)
	{
		updateMessage(rowId, "Reference", reference == null ? "" : reference);
	}

	/** The Reference (file path, coordinates or sender) of a stored message, null when there is none. */
	public static String getMessageReference(int rowId)
	{
		return queryString("SELECT Reference FROM Messages WHERE _id=?", String.valueOf(rowId));
	}

	/** The message id a stored message was sent under (Messages.MessageId), reused when it is sent again. */
	public static long getMessageLinkId(int rowId)
	{
		return queryLong("SELECT MessageId FROM Messages WHERE _id=?", 0, String.valueOf(rowId));
	}

	/** The file of a stored voice mail (its Reference). */
	public static String getVoicemailUri(long rowId)
	{
		return queryString("SELECT Reference FROM Messages WHERE _id=?", String.valueOf(rowId));
	}

	public static long getVoicemailMessageId(int rowId)
	{
		return getMessageLinkId(rowId);
	}

	/** The stored message with this Messages._id, null when there is none. */
	public static DirectMessage getLinkedMessage(int rowId)
	{
		Cursor cursor = db().rawQuery("SELECT Groups.Number, Messages.Direction, Messages.Message, Messages.Type, Messages.Date,"
				+ " Messages.Data2, Messages.Status, Messages.Is_New, Messages.Reference, Messages.Reference2, Messages.MessageId,"
				+ " Messages.HeaderId, Messages.Is_CarbonCopy, Messages.TTLDuration FROM Messages LEFT JOIN Groups"
				+ " ON Messages.GroupID=Groups._id WHERE Messages._id=?", new String[] { String.valueOf(rowId) });
		try
		{
			if (!cursor.moveToFirst())
			{
				return null;
			}
			return new DirectMessage(cursor.getString(0), cursor.getInt(1), cursor.getString(2), (byte) cursor.getInt(3),
					cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7) != 0, cursor.getString(8),
					cursor.getString(9), cursor.getLong(10), cursor.getLong(11), cursor.getInt(12) != 0, null, cursor.getInt(13));
		}
		finally
		{
			cursor.close();
		}
	}

	public static boolean deleteMessage(long rowId)
	{
		return db().delete("Messages", "_id=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	public static void deleteMessageFromDb(long rowId)
	{
		deleteMessage(rowId);
	}

	/** Deletes the messages sent under this message id (a recalled message). */
	public static void deleteMessageByMessageId(long messageId)
	{
		db().delete("Messages", "MessageId=?", new String[] { String.valueOf(messageId) });
	}

	/** True when this message id is one this user sent. */
	public static boolean isOutgoingMessage(long messageId)
	{
		return queryLong("SELECT COUNT(*) FROM Messages WHERE MessageId=? AND (Direction=1 OR Direction=3)", 0,
				String.valueOf(messageId)) > 0;
	}

	/**
	 * A delivery acknowledgement for this message id: true when this user sent it, which then
	 * counts one more delivery (AckCount).
	 */
	public static boolean hasMessageId(long messageId)
	{
		synchronized (chatLock)
		{
			long rowId = queryLong("SELECT _id FROM Messages WHERE MessageId=? AND (Direction=1 OR Direction=3) ORDER BY _id DESC LIMIT 1",
					-1, String.valueOf(messageId));
			if (rowId < 0)
			{
				return false;
			}
			db().execSQL("UPDATE Messages SET AckCount=CASE WHEN AckCount IS NULL OR AckCount<0 THEN 1 ELSE AckCount+1 END WHERE _id=?",
					new Object[] { rowId });
			return true;
		}
	}

	/** The number of the conversation holding this message id, 0 when unknown or not a number. */
	public static long getNumberForMessage(long messageId)
	{
		String number = queryString("SELECT Groups.Number FROM Messages, Groups WHERE Messages.GroupID=Groups._id"
				+ " AND Messages.MessageId=? ORDER BY Messages._id DESC LIMIT 1", String.valueOf(messageId));
		try
		{
			return number == null ? 0 : Long.parseLong(toUserextNumber(number));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static long getNumberFromMessageId(long messageId)
	{
		return getNumberForMessage(messageId);
	}

	/**
	 * The received messages of the group count as read, but for group invitations, which stay new
	 * until answered (their accept and reject buttons show while new); the self-destruct countdown
	 * of those that have one starts at seenDate (stored form).
	 */
	public static void markMessagesSeen(long groupId, String seenDate)
	{
		String group = String.valueOf(groupId);
		SQLiteDatabase db = db();
		ContentValues seen = new ContentValues();
		seen.put("Is_New", 0);
		db.update("Messages", seen, "GroupID=? AND Is_New=1 AND Type<>? AND (Direction=0 OR Direction=2)",
				new String[] { group, String.valueOf(com.peltadex.android.horizoncalllibrary.features.MessageType.GroupManagement.getCode()) });
		int fromNow = DateFormatter.getSecondsRemaining(seenDate);
		Cursor cursor = db.rawQuery("SELECT _id, TTLDuration FROM Messages WHERE GroupID=? AND TTLDuration>0"
				+ " AND (TTLTimeStamp IS NULL OR TTLTimeStamp='') AND (Direction=0 OR Direction=2)", new String[] { group });
		try
		{
			while (cursor.moveToNext())
			{
				updateMessage(cursor.getLong(0), "TTLTimeStamp", storageTimeIn(fromNow + cursor.getInt(1)));
			}
		}
		finally
		{
			cursor.close();
		}
	}

	/** Deletes the messages whose self-destruct time has passed. */
	public static void refreshMessageState()
	{
		db().delete("Messages", "TTLTimeStamp<>'' AND TTLTimeStamp<=?", new String[] { storageNow() });
	}

	// ---------------------------------------------------------------- adverts (Adverts table)

	/** ExpirationDate of an advert that does not expire. */
	private static final String NO_EXPIRY = "9999-12-31 23-59-59";

	/** Adverts that can still sponsor a call: credit left and not expired (argument: now). */
	private static final String ACTIVE_ADVERTS = "CurrentBalance>0 AND ExpirationDate>?";

	/** The advert refreshAdverts picked for the next sponsored call, 0 when there is none. */
	private static long nextAdvertId;
	private static int nextAdvertMessageId;

	/**
	 * Keeps the advert received as message row messageRowId: its credit is both the total and the
	 * current balance, its logo the banner, and a picture advert's picture the large image.
	 */
	public static void saveAdvert(long messageRowId, AdvertMessage advert)
	{
		String reference = advert.getReference();
		ContentValues values = new ContentValues();
		values.put("fMessageID", messageRowId);
		values.put("AdvertID", advert.getAdvertId());
		values.put("Duration", advert.getDuration());
		values.put("TotalBalance", advert.getBalance());
		values.put("CurrentBalance", advert.getBalance());
		values.put("BalanceUpdateTimestamp", storageNow());
		values.put("AdvertBanner", advert.getLogoPath());
		values.put("ExpirationDate", advert.getValidityDays() > 0 ? storageTimeIn(advert.getValidityDays() * 86400) : NO_EXPIRY);
		if (reference != null && !reference.endsWith(".spx"))
		{
			values.put("LargeAdvertImage", reference);
		}
		db().insert("Adverts", null, values);
	}

	/** Picks the active advert with the most credit left for getAdvertId / getAdvertMessageId. */
	public static void refreshAdverts()
	{
		Cursor cursor = db().rawQuery("SELECT AdvertID, fMessageID FROM Adverts WHERE " + ACTIVE_ADVERTS
				+ " ORDER BY CurrentBalance DESC, _id LIMIT 1", new String[] { storageNow() });
		try
		{
			boolean found = cursor.moveToFirst();
			nextAdvertId = found ? cursor.getLong(0) : 0;
			nextAdvertMessageId = found ? cursor.getInt(1) : 0;
		}
		finally
		{
			cursor.close();
		}
	}

	/** How many adverts can still sponsor a call. */
	public static int getAdvertCount()
	{
		return (int) queryLong("SELECT COUNT(*) FROM Adverts WHERE " + ACTIVE_ADVERTS, 0, storageNow());
	}

	public static long getAdvertId()
	{
		return nextAdvertId;
	}

	public static int getAdvertMessageId()
	{
		return nextAdvertMessageId;
	}

	/** The message row of the advert with this id, 0 when there is none. */
	public static int getAdvertMessageId(long advertId)
	{
		return (int) queryLong("SELECT fMessageID FROM Adverts WHERE AdvertID=? ORDER BY _id DESC LIMIT 1", 0,
				String.valueOf(advertId));
	}

	/** The sponsor credit left on the advert, in cents; 0 when there is none. */
	public static int getAdvertBalance(long advertId)
	{
		return (int) queryLong("SELECT CurrentBalance FROM Adverts WHERE AdvertID=? ORDER BY _id DESC LIMIT 1", 0,
				String.valueOf(advertId));
	}

	/** The advert id given as text; a value that is no number throws NumberFormatException. */
	public static int getAdvertBalance(String advertId)
	{
		return getAdvertBalance(Long.parseLong(advertId));
	}

	/** What a sponsored call left of the advert's credit, in cents (never below 0). */
	public static void setAdvertBalance(long advertId, int balance)
	{
		ContentValues values = new ContentValues();
		values.put("CurrentBalance", Math.max(0, balance));
		values.put("BalanceUpdateTimestamp", storageNow());
		db().update("Adverts", values, "AdvertID=?", new String[] { String.valueOf(advertId) });
	}

	/** Forgets the advert of message row messageId; the message itself stays. */
	public static void deleteAdvert(long messageId)
	{
		db().delete("Adverts", "fMessageID=?", new String[] { String.valueOf(messageId) });
	}

	/** Removes the advert of message row messageId and that message. */
	public static void deleteAdvertByMessageId(long messageId)
	{
		deleteAdvert(messageId);
		deleteMessage(messageId);
	}

	/** Asks for the advert pop-up, at most once a day: not when it was already shown today. */
	public static void scheduleAdvertPopUp()
	{
		long last = SettingsStore.getLong(Setting.LastGiftPopUpTimestamp);
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		if (last == 0 || !day.format(new java.util.Date(last)).equals(day.format(new java.util.Date())))
		{
			SettingsStore.setBoolean(Setting.ShouldPopUpAdvert, true);
		}
	}

	public static void markAdvertPopupShown()
	{
		SettingsStore.setLong(Setting.LastGiftPopUpTimestamp, System.currentTimeMillis());
	}

	// ---------------------------------------------------------------- stickers (StickerSet, Stickers tables)

	/**
	 * Stores the JSON of sticker locale of set setKey, replacing an earlier one, in the table and in
	 * its file beside the image (Sticker.getFolder); true when kept in the table.
	 */
	public static boolean addOrUpdateSticker(String setKey, String locale, String json)
	{
		try
		{
			Constants.writeFile(Sticker.getFolder(setKey + locale), Sticker.getFileName(setKey + locale), json.getBytes("UTF-8"));
		}
		catch (IOException e)
		{
			logError(TAG, "Cannot save sticker " + setKey + locale, e);
		}
		ContentValues values = new ContentValues();
		values.put("JSON", json);
		if (db().update("Stickers", values, "fStickerSetID=? AND StickerIDinSet=?", new String[] { setKey, locale }) > 0)
		{
			return true;
		}
		values.put("fStickerSetID", setKey);
		values.put("StickerIDinSet", locale);
		return db().insert("Stickers", null, values) != -1;
	}

	/** Marks the set downloaded or not; a null json keeps the JSON stored before. */
	public static void addOrUpdateStickerSet(String setId, boolean downloaded, String json)
	{
		ContentValues values = new ContentValues();
		values.put("Downloaded", downloaded ? 1 : 0);
		if (json != null)
		{
			values.put("JSON", json);
		}
		saveStickerSet(setId, values);
	}

	/** Stores the set's JSON; a new set counts as not downloaded. */
	public static void addOrUpdateStickerSetJson(String setId, String json)
	{
		ContentValues values = new ContentValues();
		values.put("JSON", json);
		saveStickerSet(setId, values);
	}

	private static void saveStickerSet(String setId, ContentValues values)
	{
		if (db().update("StickerSet", values, "SticketSetID=?", new String[] { setId }) == 0)
		{
			values.put("SticketSetID", setId);
			if (!values.containsKey("Downloaded"))
			{
				values.put("Downloaded", 0);
			}
			db().insert("StickerSet", null, values);
		}
	}

	/** 1 when the set is downloaded, else 0. */
	public static int isStickerSetDownloaded(String setId)
	{
		return (int) queryLong("SELECT Downloaded FROM StickerSet WHERE SticketSetID=?", 0, setId);
	}

	// ---------------------------------------------------------------- helpers

	// ---- L. Recent calls (Recent_Calls) ----

	/** Adds a row to the recent calls; the Date column takes the current time. */
	public static void saveRecentCall(CallLogEntry entry)
	{
		if (entry == null || entry.getNumber() == null)
		{
			return;
		}
		ContentValues values = new ContentValues();
		values.put("Type", entry.getType().getValue());
		values.put("Number", entry.getNumber());
		values.put("Duration", entry.getDurationSeconds());
		values.put("Units", entry.getChargeCents());
		values.put("Data_Used", entry.getDataBytes());
		db().insert("Recent_Calls", null, values);
	}

	public static void addCallLogEntry(CallLogEntry entry)
	{
		saveRecentCall(entry);
	}

	/** Removes the recent call with this _id; true when a row went. */
	public static boolean deleteRecentCall(String id)
	{
		return db().delete("Recent_Calls", "_id=?", new String[] { id }) > 0;
	}

	private static SQLiteDatabase db()
	{
		return DatabaseHelper.getInstance().getWritableDatabase();
	}

	/** The first column of the first row, or null. */
	private static String queryString(String sql, String... args)
	{
		Cursor cursor = db().rawQuery(sql, args);
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	private static long queryLong(String sql, long fallback, String... args)
	{
		Cursor cursor = db().rawQuery(sql, args);
		try
		{
			return (cursor.moveToFirst() && !cursor.isNull(0)) ? cursor.getLong(0) : fallback;
		}
		finally
		{
			cursor.close();
		}
	}

	/** The first row of a provider query as text, or null when there is none. */
	private static String[] queryRow(Uri uri, String[] projection, String selection, String[] args)
	{
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(uri, projection, selection, args, null);
			if (cursor == null || !cursor.moveToFirst())
			{
				return null;
			}
			String[] row = new String[projection.length];
			for (int i = 0; i < row.length; i++)
			{
				row[i] = cursor.getString(i);
			}
			return row;
		}
		catch (Exception e)
		{
			logError(TAG, "Contacts query failed: " + uri, e);
			return null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	private static void closeQuietly(java.io.Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (Exception e)
			{
				// nothing left to do
			}
		}
	}
}
