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
import com.peltadex.android.horizoncalllibrary.layout.CountryListLoader;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.CalendarEntry;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;
import java.io.FileInputStream;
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
		serverConnection = new CallRouter(SettingsStore.getString(Setting.ServerIP),
				SettingsStore.getString(Setting.ServerIPFailover), SettingsStore.getInt(Setting.BasePort));
		callSignaling = serverConnection;
		callSocket = serverConnection;
	}

	/** True while an app call is up: the call flag that IpCallTask and CallActivity keep with setAdvertMode. */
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
	 * The unexpired keys for number (NamedDate.getName() is the key), newest first; null when
	 * there are none, which makes callers request one.
	 */
	public static ArrayList<NamedDate> getCallLog(String number)
	{
		java.util.Date now = new java.util.Date();
		synchronized (keyStore)
		{
			ArrayList<NamedDate> keys = keyStore.get(number);
			if (keys == null)
			{
				return null;
			}
			ArrayList<NamedDate> valid = new ArrayList<NamedDate>();
			for (NamedDate key : keys)
			{
				if (key.getDate() == null || key.getDate().after(now))
				{
					valid.add(key);
				}
			}
			return valid.isEmpty() ? null : valid;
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

	/**
	 * The contact id for a number or e-mail address as text, "-1" when neither a phone nor an
	 * e-mail lookup matches; callers parse it with Long.parseLong. A leading 00 becomes '+' for
	 * the lookup.
	 */
	public static String getContactId(String number)
	{
		String[] contact = findContact(number);
		return contact == null ? "-1" : contact[0];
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

	/** Numbers are kept in userext form, so "+44 77", "004477" and "4477" are one user. */
	public static boolean isAppUser(String number)
	{
		String key = toUserextNumber(number);
		return key.length() > 0 && queryString("SELECT _id FROM Horizon_Users WHERE Number=?", key) != null;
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

	// ---------------------------------------------------------------- helpers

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
