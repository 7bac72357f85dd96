/*
 * Hosts the app's tabbed main screen. It also offers many static helpers that other screens call
 * through the static instance set in onCreate. onCreate loads strings, icons, sounds and default
 * settings, starts the CallManager service and builds the tab host: dial pad, contacts,
 * conversations, travel in travel builds, then settings. onResume sends the user to the welcome or
 * registration screens when setup is unfinished; otherwise it handles the launching intent,
 * restarts node registration and runs startup work. The static helpers place calls, open web pages
 * built from stored account settings, show dialogs and toasts, and keep tab icons, colours and
 * badges in step with the selected tab. Most UI state lives in static fields, so many helpers
 * depend on onCreate having run.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v13.app.FragmentTabHost;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.peltadex.android.horizoncalllibrary.AnimRes;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.IntegerResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.MessageHandler;
import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.RawResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.gcm.RegistrationIntentService;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.dialog.BaseDialog;
import com.peltadex.android.horizoncalllibrary.dialog.MessageDialogFragment;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.notification.NotificationHelper;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.statistics.Statistics;
import com.peltadex.android.horizoncalllibrary.support.ApiSupport;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.ConfigValues;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.ErrorHandler;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.call.ContactChecker;
import com.peltadex.android.horizoncalllibrary.call.ContactTableBuilder;
import com.peltadex.android.horizoncalllibrary.call.FirstTouchTask;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class MainActivity extends BaseActivity {
  
  /**
   * Localized UI texts, read once from resources in onCreate and used by this class and other
   * screens; they stay null until that has run.
   */
  public static String disableText, autoRegistrationText, callText, messagesText, messagesTabText, contactsText, moreText, travelText, showDialpadText, hideDialpadText,
      countryCodePrompt, countryAreaCodePrompt, setCountryCodeTitle, deleteAllConversationsConfirm, deleteAllConversationsText, markAllAsReadText, searchText, deleteText, 
      noInternetText, loginErrorText, sessionExpiredText, eraseCallHistoryTitle, eraseCallHistoryText, appOutOfDateTitle, appOutOfDateMessage,
      buyText, updateText, closeText, retryText, expiredText, wrongVersionText, wrongPinText, invalidLicenceText, licenceCheckFailedText;
  /**
   * Sound ids returned by SoundPool.load in onCreate, passed to playSound or soundPool.play;
   * dtmf0SoundId to dtmf11SoundId are twelve separate dtmf sounds.
   */
  public static int dtmf0SoundId, dtmf1SoundId, dtmf2SoundId, dtmf3SoundId, dtmf4SoundId, dtmf5SoundId, 
     dtmf6SoundId, dtmf7SoundId, dtmf8SoundId, dtmf9SoundId, dtmf10SoundId, dtmf11SoundId, toggleSoundId, numberDeleteSoundId, voiceQualitySoundId;
  /**
   * The running main screen, set in onCreate. Static helpers use it as the context for starting
   * activities, showing dialogs and reading resources, so most of them throw or do nothing before
   * the first onCreate.
   */
  public static MainActivity instance;
  protected static Button topUpButton;
  /**
   * Rows of the user options panel, found in onCreate; the top-up row is hidden when the charge
   * calculator does not check balances.
   */
  protected static LinearLayout userOptionsLayout, optionTopUpLayout, optionMyAccountLayout, optionTrackerLayout, optionSettingsLayout;
  /**
   * Fragment classes for the tabs, chosen by setupTabClasses and then passed to tabHost.addTab in
   * setupTabs.
   */
  protected static Class recentsTabClass, messagesTabClass, contactsTabClass, travelTabClass;
  protected static ColorDrawable recentsTabColor, conversationsTabColor, contactsTabColor;
  /**
   * Title text colours that every selectXTab method applies to all tab titles.
   */
  protected static int selectedTabColor, unselectedTabColor;
  /**
   * Loaded in onCreate; showOptions and hideOptionsAnimated play them on the options panel, and
   * the hide animation carries the listener that runs when it ends.
   */
  public static Animation showOptionsAnim, hideOptionsAnim, pulseAnim;
  /**
   * One pool for the app's short UI sounds, created in onCreate and released in onDestroy.
   */
  protected static SoundPool soundPool;
  protected static int signalRecoverSoundId, preRingtoneSoundId;
  public static ContactsListAdapter contactsListAdapter;
  protected static Class settingsTabClass;

  /**
   * The last alert shown by showFragmentAlertWithTitle, kept so that a second alert is not stacked
   * on one that is still visible.
   */
  protected static MessageDialogFragment messageDialog;

  /**
   * Tab host of the main layout. Tab indices used across this class: 0 dial pad, 1 contacts, 2
   * conversations, 3 travel in travel builds, then settings at ConfigValues.retryLimit.
   */
  static FragmentTabHost tabHost;

  /**
   * Rebuilt on every startLicenseCheck; the checker is released in onDestroy.
   */
  private static LicenseCheckerCallback licenseCallback; 
  private static LicenseChecker licenseChecker;
  /**
   * Random salt for the licence policy, made on the first check of the process and reused by later
   * checks in that process.
   */
  static byte[] salt;
  
  protected static View tabDialpadView;
  /**
   * Tab icons. setTabIcon draws them as the background of each tab's image view; the selectXTab
   * methods pick selected or unselected ones, and the two dial pad icons replace the first tab's
   * icon as the pad is collapsed or expanded.
   */
  protected static Drawable recentsSelectedIcon, conversationsSelectedIcon, travelSelectedIcon, contactsSelectedIcon, settingsSelectedIcon,
      recentsUnselectedIcon, conversationsUnselectedIcon, travelUnselectedIcon, contactsUnselectedIcon, settingsUnselectedIcon, settingsWarningIcon, settingsGiftIcon,
      restoreDialpadIcon, minimizeDialpadIcon;
  
  /**
   * protocolLink is the prefix of the app's own links; onNewIntent looks for it in VIEW intents to
   * find provisioning tokens.
   */
  protected static String creditTopUpLabel, protocolLink;
  public static String loginText, cancelText, yesText, noText, okText, inviteText, enableText;
  static final String logTag = MainActivity.class.getName();
  /**
   * Priority passed to every SoundPool.load call in onCreate.
   */
  protected static int soundPriority = 1;
  protected static boolean paused = false;
  protected static int lastTab = -1;
  /**
   * True while the dial pad is collapsed; onKeypadShown and onKeypadHidden keep it current, and
   * selectRecentsTab picks the dial pad tab's icon and title from it.
   */
  public static boolean dialpadHidden = false;
  /**
   * Badge counts stored by setTabCounts and read back through their getters.
   */
  protected static int missedCallCount = 0, unreadMessageCount = 0;
  private static boolean forceReregistration;
  /** Display size in pixels, measured in onCreate. */
  public static int screenWidth, screenHeight;
  /** Where the contact list was scrolled to, kept while its fragment is rebuilt. */
  private static int listPosition, listOffset;
  
  /**
   * Handlers bound to the main looper, so messages sent from registration or socket threads are
   * handled on the UI thread. startCall sends an empty message to topUpHandler when the user must
   * top up before calling.
   */
  public final static Handler topUpHandler = new TopUpRequiredHandler(Looper.getMainLooper());
  
  public final static MessageHandler callEndHandler = new CallEndHandler(Looper.getMainLooper());
  
  public final static MessageHandler callEventHandler = new CallEventHandler(Looper.getMainLooper());

  /** Told by node replies that carry new credit; the balance is shown on the Settings screen. */
  public final static Handler creditHandler = new CreditUpdateHandler(Looper.getMainLooper());

  /** Told by a message reply that carries a new rate; activity is the screen the message was sent from. */
  public final static MessageHandler rateUpdateHandler = new RateUpdateHandler(Looper.getMainLooper());

  /** Told by a node reply that the account is in use on another device. */
  public final static Handler messageHandler = new AccountInUseHandler(Looper.getMainLooper());
  
  /**
   * Half turns of the options toggle about its own centre: up goes from 180 to 0 degrees and down
   * from 0 to 180. Their duration is set to 500 ms each time before they play.
   */
  protected static RotateAnimation rotateUpAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
  protected static RotateAnimation rotateDownAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
  
  {
    activityCode = "S";
  }
  
  /**
   * Sets a badge of 1 on the settings tab, at index ConfigValues.retryLimit, while unseen gifts
   * exist, and 0 otherwise.
   */
  public static void updateGiftBadge() {
    boolean hasNewGifts = SettingsStore.getBoolean(Setting.HasUnseenGifts);
    updateTabBadges(ConfigValues.retryLimit, hasNewGifts ? 1 : 0);
  }
  
  /**
   * Gives the dial pad tab, index 0, the restore icon and the show-dial-pad title, for when the
   * pad is collapsed; hideDialpadTab sets the minimize icon and hide title.
   */
  public static void showDialpadTab() {
    ImageView imageView = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView);
    
    setTabIcon(imageView, restoreDialpadIcon);
    TextView textViewTitle = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.textViewTitle);
    textViewTitle.setText(showDialpadText);    
  }

  public static void hideDialpadTab() {
    ImageView imageView = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView);
    setTabIcon(imageView, minimizeDialpadIcon);
    TextView textViewTitle = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.textViewTitle);
    textViewTitle.setText(hideDialpadText);
  }

  /**
   * Closes any soft keyboard opened by the conversations, contacts or dial pad fragments, so none
   * stays up behind another screen.
   */
  protected static void hideKeyboards() {
    MessageConversationsFragment.hideKeyboard();
    ContactsFragment.hideKeyboard();
    DialpadFragment.hideKeyboard();
  }

  /**
   * Forgets the account: zeroes the user, billing and terminal identity, turns on do not disturb
   * and marks registration refresh as not done. Clearing AlreadyConfigured makes the next onResume
   * open the registration screen. The local database is cleaned last.
   */
  public static void clearRegistrationSettings() {
    SettingsStore.setLong(Setting.UserExt, 0L);
    SettingsStore.setLong(Setting.UserPIN, 0L);
    SettingsStore.setString(Setting.TerminalID,  "");
    SettingsStore.setLong(Setting.BillingID, 0L);
    SettingsStore.setLong(Setting.TerminalPin1, 0L);
    SettingsStore.setLong(Setting.TerminalPin2, 0L);
    SettingsStore.setLong(Setting.TerminalPin3, 0L);
    SettingsStore.setBoolean(Setting.DoNotDisturb, true);
    SettingsStore.setBoolean(Setting.RegisterRefreshCompleted, false);
    
    SettingsStore.setBoolean(Setting.AlreadyConfigured, false);
    DatabaseHelper.cleanDatabase();
  }
  
  /**
   * Runs on every start after the first. It fills in echo, upload and sync defaults only where a
   * value is missing (zero or less, or its Set flag false), so user choices survive; e.g. an
   * EchoTailLength of 0 becomes 800, while 600 stays 600.
   */
  private void initDefaultSettings() {
    if (SettingsStore.getInt(Setting.EchoTailLength) <= 0) {
      SettingsStore.setInt(Setting.EchoTailLength, 800);
    }
    if (SettingsStore.getInt(Setting.EchoDelayBufferSize) <= 0) {
      SettingsStore.setInt(Setting.EchoDelayBufferSize, 24);
    }
    if (SettingsStore.getInt(Setting.MaxUploadMessageBytes) <= 0) {
      SettingsStore.setInt(Setting.MaxUploadMessageBytes, 512 * 1024);
    }
    if (!SettingsStore.getBoolean(Setting.SendSyncPacketSet)) {
      SettingsStore.setBoolean(Setting.SendSyncPacket, true);      
      SettingsStore.setBoolean(Setting.SendSyncPacketSet, true);      
    }
    
    // Unlike the other defaults, the ringing timeout is rewritten from the build resource on every
    // start; if that resource cannot be read it falls back to 120.
    try {      
      int ringingTimout = (getResources().getInteger(IntegerResources.Preference_Ringing_Timeout));
      SettingsStore.setInt(Setting.RingingTimeout, ringingTimout);      
    } catch (Exception e) {
      Session.logError(logTag, "Error Loading ringing timeout value", e);
      SettingsStore.setInt(Setting.RingingTimeout, 120);      
    }    
    
    // Satellite builds are put back to call quality 0 on each start.
    if (Session.isSatelliteApp) {
      SettingsStore.setInt(Setting.CallQuality, 0);
    }
  }
  
  @SuppressLint("NewApi")
  private static View createTabView(Context context, String title, Drawable backgroundDrawable) {
      View view = LayoutInflater.from(context).inflate(LayoutResources.tab_layout, null);
      ImageView imageView = (ImageView) view.findViewById(ViewIds.imageView);
      TextView textViewBadge = (TextView) view.findViewById(ViewIds.textViewBadge);
      imageView.setBackground(null);
      TextView textViewTitle = (TextView) view.findViewById(ViewIds.textViewTitle);
      textViewTitle.setText(title);
      return view;
  }
  
  public static MainActivity getInstance() {
    return instance;
  }

  /**
   * Plays a loaded sound once at full volume and normal rate, but only when ApiSupport reports no
   * support and the pool exists.
   */
  public static void playSound(int id) {
    if (!isApiSupported() && soundPool != null) {
      soundPool.play(id, 1, 1, 1, 0, 1);
    }
  }
  
  /**
   * Stores the counts only; the badges themselves are redrawn by updateUnreadCounts and
   * updateMissedCallCount.
   */
  public static void setTabCounts(int callCount, int messageCount) {
    missedCallCount = callCount;
    unreadMessageCount = messageCount;
  }
  
  /**
   * Opens the advert popup only when daily adverts are allowed and sponsored calls are not
   * suppressed.
   */
  protected static void showAdvertPopup(Activity activity) {
    boolean supressSponsoredCalls = SettingsStore.getBoolean(Setting.SupressDisplayOfSponsoredCalls);
    if (SettingsStore.getBoolean(Setting.AllowDailyAdvert) && !supressSponsoredCalls) {
      Intent myIntent = new Intent(activity, AdvertPopupActivity.class);
      activity.startActivity(myIntent);
    }
  }
  
  public static void openUrl(Activity activity, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    activity.startActivity(intent);
  }
  
  /**
   * Opens the messages screen for one contact. The action type goes to MessagesActivity through a
   * static setter before the launch rather than in the intent; the attachment and search terms are
   * added as extras only when present.
   */
  public static void openMessages(Activity activity, String contactId,
      ActionType type, String attachment, String searchTerms) {
    Intent myIntent = new Intent(activity, MessagesActivity.class);
    MessagesActivity.setPendingAction(type);
    myIntent.putExtra("ARG_USEREXT", contactId);
    if (attachment != null) {
      myIntent.putExtra("ARG_FILENAME", attachment);
    }
    if (StringUtils.isNotEmpty(searchTerms)) {
      myIntent.putExtra("ARG_SEARCH_STRING", searchTerms);
    }
    activity.startActivity(myIntent);
  }
  
  /**
   * The url reaches WebViewActivity through a static setter, which must be called before the
   * activity starts and reads it.
   */
  public static void openWebView(Activity activity, String title, String url) {
    Intent myIntent = new Intent(activity, WebViewActivity.class);
    WebViewActivity.setUrl(url);      
    activity.startActivity(myIntent);      
  }

  /**
   * Runs only when the build enables the post-call screen. Joins the host, the path and a query of
   * extension, callee, credit status and advert id, e.g. host + path +
   * ?cli=123&callee=4455&status=OK&advertID=7&deviceID=APK, and opens it in the web view.
   */
  public static void openPostCallPage(Activity activity, String callee,
      String postCreditStatus, long advertID) {
    if (activity != null && activity.getResources().getBoolean(PreferenceResources.Preference_Show_Post_Call_Screen)) {
      String hostName = activity.getResources().getString(StringResourceIds.post_call_host);
      String postCallUrl = activity.getResources().getString(StringResourceIds.post_call_url);
      long cli = SettingsStore.getLong(Setting.UserExt);
      long pin = SettingsStore.getLong(Setting.UserPIN);
      
      String postData = "?cli="+cli+"&callee="+callee+"&status="+postCreditStatus+"&advertID="+advertID+"&deviceID=APK";
      openWebView(activity,"",hostName+postCallUrl+postData);
    }
  }

  /**
   * Starts an outgoing call, possibly through an advert or top-up step first. A missing or
   * finishing activity is replaced by the main screen; if that is gone too, nothing happens.
   */
  public static void startCall(Activity activity, String phoneNumber, boolean allowTransmutation) {
    if (activity == null || activity.isFinishing()) {
      if (getInstance() != null && !getInstance().isFinishing()) {
        activity = getInstance();
      } else {
        return;
      }
    }        
    
    // Order of checks: no network shows an error; a build that requires topping up, with zero
    // balance and no gift credit, posts to topUpHandler instead of calling; otherwise the routing
    // state is reset and adverts are refreshed before the call screen is chosen.
    if (!Session.isNetworkAvailable()) {
      showErrorDialog(activity, noInternetText);
    } else if (SettingsStore.getBoolean(Setting.MustTopUpBeforeUsing) && CallRouter.chargeCalculator.getBalance() == 0 && Session.hasNoGiftCredit()) {
      topUpHandler.sendMessage(Message.obtain());
    } else {
      float credit = CallRouter.chargeCalculator.getBalance();
      CallRouter.routingState.reset();
      Session.refreshAdverts();
      int advertCount = Session.getAdvertCount();
      SettingsStore.getInt(Setting.MinimumCreditBalance);
      long advertId = Session.getAdvertId();
      int advertMessageId = Session.getAdvertMessageId();
      
      // With adverts on hand there are two detours. Suppressed sponsored calls with advert and
      // message ids above 0, outside advert mode, go straight to the call screen with both ids
      // attached. Unsuppressed ones go to the advert screen when credit is at or below 1e-8, or
      // when sponsor offers are on outside advert mode. E.g. credit 0 with two adverts opens
      // AdvertActivity.
      if (advertCount > 0) {
        boolean surpressSponsoredCalls = SettingsStore.getBoolean(Setting.SupressDisplayOfSponsoredCalls);
        
        if(surpressSponsoredCalls && advertMessageId > 0 && advertId > 0 && !Session.isAdvertMode()) {
          Intent intent = new Intent(activity, CallActivity.class);
          intent.putExtra("PhoneNumber", phoneNumber);
          intent.putExtra("AllowTransmutation", allowTransmutation);
          intent.putExtra("AdvertId", advertId);
          intent.putExtra("AdvertMessageId", advertMessageId);
          // Set before the launch so that CallActivity finds it when it starts.
          CallActivity.createCall = true;
          activity.startActivity(intent);
          return;
        }
        if (!surpressSponsoredCalls && (credit <= 1e-08F || (SettingsStore.getBoolean(Setting.ShowSponsorOffers) && !Session.isAdvertMode()))) {
          openAdvert(activity, phoneNumber, allowTransmutation);
          return;
        }
      }
      
      // Plain call: no adverts were found, or neither advert branch applied.
      Intent intent = new Intent(activity, CallActivity.class);
      intent.putExtra("PhoneNumber", phoneNumber);
      intent.putExtra("AllowTransmutation", allowTransmutation);
      CallActivity.createCall = true;
      activity.startActivity(intent);
    }
  }
  
  /**
   * The activity argument only gives the intent its context; the launch itself goes through the
   * main screen instance.
   */
  public static void openQuickVoicemail(Activity activity, boolean startRecord) {
    Intent intent = new Intent(activity, QuickVoicemailActivity.class);
    Bundle bundle = new Bundle();
    bundle.putBoolean(QuickVoicemailActivity.ARG_START_RECORDING, startRecord);
    intent.putExtras(bundle);
    instance.startActivity(intent);
  }

  @SuppressLint("NewApi")
  public static void setTabIcon(ImageView imageView, Drawable icon) {
    imageView.setBackground(icon);
  }
  
  /**
   * Turns the toggle back and plays the hide animation on the layout; the listener attached to the
   * shared hide animation receives the layout and text view for when it ends.
   */
  public static void hideOptionsAnimated(ToggleButton toggleButton, LinearLayout linearLayout, TextView unusedTextView) {
    rotateDownAnimation.setDuration(500);
    toggleButton.startAnimation(rotateDownAnimation);
    linearLayout.startAnimation(hideOptionsAnim);
    hideOptionsAnim.setAnimationListener(new HideLayoutAnimationListener(linearLayout, unusedTextView));
  }

  /**
   * Opens the quick message screen from the main screen instance, with the text as EXTRA_TEXT only
   * when it is not empty.
   */
  public static void openQuickMessage(String text) {
    Intent intent = new Intent(instance, QuickMessageActivity.class);
    if (StringUtils.isNotEmpty(text)) {
      intent.putExtra("EXTRA_TEXT", text);
    }
    instance.startActivity(intent);
  }
  
  public static void openMessages(String contactId,
      final ActionType type, final String attachment, String searchTerms) {
    openMessages(instance, contactId, type, attachment, searchTerms);
  }

  /**
   * Opens the contact chooser for sending a file; onNewIntent passes takePicture or captureVideo
   * as the type, and the file path is added only when not empty.
   */
  public static void openQuickContacts(String type, String filePath) {
      Intent intent = new Intent(instance, QuickContactChooserActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("quickType", type);
      if (StringUtils.isNotEmpty(filePath)) {
        bundle.putString("EXTRA_FILEPATH", filePath);
      }
      intent.putExtras(bundle);
      instance.startActivity(intent);
  }
  
  /**
   * Builds a handler on the main looper but calls handleMessage directly, so the status string,
   * "true" or "false", is handled at once on the caller's thread rather than queued.
   */
  public static void sendStatusMessage(boolean status) {
    new StatusMessageHandler(Looper.getMainLooper()).handleMessage(Message.obtain(null, 0, String.valueOf(status)));
  }

  /**
   * Shows a dialog asking for the country code, with an area code field only when the code reads
   * 1. CountryCodeTextWatcher updates the prompt while the user types, and
   * SetCountryCodeClickListener gets the codes, the request id and the dialog. Always returns
   * true.
   */
  public static boolean promptCountryCode(final Activity activity, final int requestId) {
    View layout = LayoutInflater.from(activity).inflate(LayoutResources.country_code_prompt, null ,false);
    
    Dialog alertDialog = new Dialog(activity);
    alertDialog.setContentView(layout);
    alertDialog.setTitle(setCountryCodeTitle);
    alertDialog.setCancelable(true);
    
    final TextView textView = (TextView) layout.findViewById(ViewIds.textViewPromptText);
    final EditText areaCode = (EditText) layout.findViewById(ViewIds.editTextAreaCode);
    final EditText countryCode = (EditText) layout.findViewById(ViewIds.editTextCountryCode);
    final Button setCountry = (Button) layout.findViewById(ViewIds.buttonSetCountryCode);
    
    // The field of the freshly inflated layout is checked once; an empty or non-numeric value
    // makes parseLong throw and gets the same prompt as any code other than 1.
    try {
      if (Long.parseLong(countryCode.getText().toString()) == 1) {
        textView.setText(countryAreaCodePrompt);
        areaCode.setVisibility(View.VISIBLE);
      } else {
        textView.setText(countryCodePrompt);
        areaCode.setVisibility(View.GONE);        
      }
    } catch (Exception e) {
      Session.logError("Prompt for Country Code", "Country Code was not a number!", e);
      textView.setText(countryCodePrompt);
      areaCode.setVisibility(View.GONE);        
    }
    
    
    countryCode.addTextChangedListener(new CountryCodeTextWatcher(countryCode, textView, areaCode));   
    
    setCountry.setOnClickListener(new SetCountryCodeClickListener(countryCode, areaCode, requestId, alertDialog));
    
    alertDialog.show();

    return true;
  }

  /**
   * Returns true and shows the out-of-credit alert when balance checks are on, the credit limit is
   * above 0, the balance is at or below 0, and the number is not in the comma-separated
   * FreeCallNumbers setting. Without an activity the alert goes through the fragment.
   */
  public static boolean showOutOfCreditIfNeeded(Activity activity, Fragment fragment, String phoneNumber) {
    boolean result = false;    
    
    String stripped = Session.normalizeNumber(phoneNumber);
    // Numbers are matched against the free list without a leading 00: e.g. 0044123 is looked up as
    // 44123, so a list of 44123,44999 makes that call free.
    if(stripped.startsWith("00")) {
      stripped = stripped.substring(2, stripped.length());
    }

    float balance = CallRouter.chargeCalculator.getBalance();
    float limit = CallRouter.chargeCalculator.getCreditLimit();
    boolean isPrepay = CallRouter.chargeCalculator.balanceCheckEnabled;
    
    String freeCallNumbers = SettingsStore.getString(Setting.FreeCallNumbers);

    // An empty free list means every number is charged.
    boolean isNotFreeCall = StringUtils.isEmpty(freeCallNumbers);
    
    if (!isNotFreeCall) {
      List<String> freeNumbers = Arrays.asList(freeCallNumbers.split(","));
      isNotFreeCall = !freeNumbers.contains(stripped);
    }
    
    if(isPrepay && isNotFreeCall && balance <= 0f && limit > 0f) {
      result = true;
      if (activity == null) {
        showFragmentAlert(fragment, StringResources.outOfCreditMessage);
      } else {
        showAlertWithDefaultTitle(activity, StringResources.outOfCreditMessage);
      }
    }
    
    return result;
  }

  /**
   * With no country code stored, prompts for it, parks the number in the routing state for after
   * the prompt, and returns true so the caller stops; otherwise returns false and does nothing.
   */
  public static boolean checkCountryCodeSet(Activity activity, String phoneNumber, int requestId) {
    boolean result = false;
    if(activity != null && SettingsStore.getInt(Setting.CountryCode) == 0) {
      promptCountryCode(activity, requestId);
      CallRouter.routingState.setPendingNumber(phoneNumber);
      result = true;
    }
    
    return result;
  }
  
  public static boolean showFragmentAlert(Fragment fragment, String message) {
    return showFragmentAlertWithTitle(fragment, StringResources.alertTitle, message);
  }
  
  /**
   * Shows an OK dialog fragment unless the previous one is still visible or the fragment has no
   * activity or fragment manager; returns whether a dialog was shown.
   */
  public static boolean showFragmentAlertWithTitle(Fragment fragment, String title, String message) {
    boolean result = false;
    if (messageDialog == null || !messageDialog.isVisible()) {
      if (fragment.getActivity() != null && fragment.getFragmentManager() != null) {
        messageDialog = MessageDialogFragment.newInstance(1);
        messageDialog.setTitle(title);
        messageDialog.setMessage(message);
        messageDialog.show(fragment.getFragmentManager(), "AlertDialogOk");
        result = true;
      }
    }
    return result;
  }
  
  public static int getMissedCallCount() {
    return missedCallCount;
  }
  
  /**
   * Posts the badge change to the UI thread, so it may be called from any thread; with no main
   * screen the change is dropped. Tab ids follow the tab order, e.g. 0 for missed calls and 2 for
   * unread messages.
   */
  protected static void updateTabBadges(final int tabId, final int value) {
    if (instance != null) {
      instance.runOnUiThread(new TabBadgeUpdater(tabId, value));
    }
  }
  
  protected static void openGiftCentre(Activity activity) {
    Intent myIntent = new Intent(activity, GiftCentreActivity.class);
    activity.startActivity(myIntent);
  }
  
  public static void showToast(Activity activity, int message) {
    Toast toast = Toast.makeText(activity, message, 1);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
  }
  
  /**
   * Shows the credit top-up dialog only over a live activity; the dialog is also handed the main
   * screen, and requireNonNull throws if there is none.
   */
  public static void showTopUpMessage(Activity activity, String unused) { 
    if (activity != null && !activity.isFinishing()) {
      new CreditTopUpDialog(Objects.requireNonNull(MainActivity.getInstance()), activity, "", StringResources.topUpMessage).show(); 
    }
  }
  
  public static void showMessageDialog(Activity activity, String title, String message) {
    if (activity != null) {
      new BaseDialog(activity, title, message).show();
    }
  }

  /**
   * Opens the advert screen as a new task, carrying the number and transmutation flag of the call
   * it precedes.
   */
  protected static void openAdvert(Activity activity, String phoneNumber, boolean allowTransmutation) {
    Intent myIntent = new Intent(activity, AdvertActivity.class);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    myIntent.putExtra("PhoneNumber", phoneNumber);
    myIntent.putExtra("AllowTransmutation", allowTransmutation);
    activity.startActivity(myIntent);
  }  
  
  /**
   * Turns the toggle up, hides the optional text view, then makes the layout visible before
   * starting the show animation on it.
   */
  public static void showOptions(ToggleButton toggleButton, LinearLayout linearLayout, TextView unusedTextView) {
    rotateUpAnimation.setDuration(500);
    toggleButton.startAnimation(rotateUpAnimation);
    if (unusedTextView != null) {
      unusedTextView.setVisibility(View.GONE);
    }
    linearLayout.setVisibility(View.VISIBLE);
    linearLayout.startAnimation(showOptionsAnim);
  }
  
  /**
   * Brings the provisioning screen, named by a string resource, to the front and stores the token
   * in NewRegisterActivity. startActivity only queues the launch, so when this runs on the UI
   * thread the token is in place before that screen is created.
   */
  public static void startProvisioning(String token) {
    Resources resources = getInstance().getResources();
    String activityClassName = resources.getString(StringResourceIds.Preference_Provisioning_Class_Name);

    Intent intent = new Intent("intent.my.action");
    intent.setComponent(new ComponentName(getInstance().getPackageName(),activityClassName));
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);            
    getInstance().startActivity(intent);
    
    NewRegisterActivity.setEnteredValue(token);    
  }

  /**
   * Returns whether any activity can handle the intent; when none can, the user is told in an
   * information dialog.
   */
  public static boolean canResolve(Intent intent) {
    if (MainActivity.getInstance().getPackageManager().resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY) != null) {
      return true;
    }
    
    showInformation(StringResources.noActivityFound);
    
    return false;
  }

  public static int getUnreadMessageCount() {
    return unreadMessageCount;
  }

  /**
   * Does nothing before the tabs exist.
   */
  public static void selectTab(int tabIndex) {
    if (tabHost != null) {
      tabHost.setCurrentTab(tabIndex);
    }
  }

  /**
   * Opens the account site's me page with the stored extension and PIN as query parameters, e.g.
   * account page + me page + ?cli=123&pin=456.
   */
  protected static void openAccountPage(Activity activity) {
    long cli = SettingsStore.getLong(Setting.UserExt);
    long pin = SettingsStore.getLong(Setting.UserPIN);
    openWebView(activity,"",activity.getResources().getString(StringResourceIds.account_page)+activity.getResources().getString(StringResourceIds.me_page)+"?cli="+cli+"&pin="+pin);
  }

  /**
   * Dialogs are shown only over an activity that exists and is not finishing.
   */
  public static void showErrorDialog(Activity activity, String message) {
    if (activity != null && !activity.isFinishing()) {
      AlertDialogOK alertDialogOK = new AlertDialogOK(activity, "", message);
      alertDialogOK.show();
    }
  }
  
  public static void showTitledDialog(Activity activity, String title, String message) {
    if (activity != null && !activity.isFinishing()) {
      AlertDialogOK alertDialogOK = new AlertDialogOK(activity, title, message);
      alertDialogOK.show();
    }
  }

  /**
   * Shows the message under the title Information over the main screen.
   */
  public static void showInformation(String message) {
    showTitledDialog(getInstance(), "Information", message);
  }

  /**
   * Hides the whole tab bar; onKeyboardShown calls it and showTabs brings the bar back.
   */
  public static void hideTabs() {
    if (tabHost != null) {
      tabHost.getTabWidget().setVisibility(View.GONE);
    }
  }

  public static void openPurchaseNumber(Activity activity) {
    long cli = SettingsStore.getLong(Setting.UserExt);
    long pin = SettingsStore.getLong(Setting.UserPIN);
    openWebView(activity,activity.getResources().getString(StringResourceIds.Text_Purchase_Number),activity.getResources().getString(StringResourceIds.account_page)+activity.getResources().getString(StringResourceIds.purchase_did_page)+"?cli="+cli+"&pin="+pin);
  }

  /**
   * Uses the app's common alert title from StringResources.
   */
  public static void showAlertWithDefaultTitle(Activity activity, String message) {
    showTitledDialog(activity, StringResources.alertTitle, message);
  }

  /**
   * The dialog title is the app name followed by the out-of-date title; the given title and url
   * are passed on to UrlRedirectDialog.
   */
  public static void showUrlRedirectDialog(Activity activity, String url, String title) {
    if (activity != null) {
      String actualTitle = Session.appName + " " + appOutOfDateTitle;
      new UrlRedirectDialog(activity, actualTitle, title, url).show();
    }
  }

  public static void showTabs() {
    if (tabHost != null) {
      tabHost.getTabWidget().setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds with static resources get the history page with the locale and the current UTC offset
   * in milliseconds, daylight saving included, e.g. 3600000 for one hour ahead; other builds get
   * the account history page with extension and PIN.
   */
  protected static void openUsageHistory(Activity activity) {
    if (activity.getResources().getBoolean(PreferenceResources.enable_static_resource)) {
      TimeZone tz = TimeZone.getDefault();
      long offset = tz.getOffset((new Date()).getTime());
      openWebView(activity,"",activity.getResources().getString(StringResourceIds.static_resource_host)+activity.getResources().getString(StringResourceIds.history_resource)+"?language="+Locale.getDefault().toString()+"&utcOffset="+offset);
    } else {
      long cli = SettingsStore.getLong(Setting.UserExt);
      long pin = SettingsStore.getLong(Setting.UserPIN);
      openWebView(activity, "", activity.getResources().getString(StringResourceIds.account_page)+activity.getResources().getString(StringResourceIds.history_page)+"?cli="+cli+"&pin="+pin);
    }
  }
  
  /**
   * The request flag is cleared before the popup shows, so later resumes show it again only once
   * something sets ShouldPopUpAdvert anew.
   */
  protected static void checkAdvertPopup() {
    boolean showAdvertPopup = SettingsStore.getBoolean(Setting.ShouldPopUpAdvert);
    boolean supressSponsoredCalls = SettingsStore.getBoolean(Setting.SupressDisplayOfSponsoredCalls);
    if (showAdvertPopup && !supressSponsoredCalls) {
      SettingsStore.setBoolean(Setting.ShouldPopUpAdvert, false);
      MainActivity.showAdvertPopup(instance);
      Session.markAdvertPopupShown();
    }
  }

  /**
   * Static-resource builds get the rates page by locale only; others get the account rates page
   * with extension and PIN.
   */
  protected static void openRates(Activity activity) {
    if (activity.getResources().getBoolean(PreferenceResources.enable_static_resource)) {
      openWebView(activity,"",activity.getResources().getString(StringResourceIds.static_resource_host)+activity.getResources().getString(StringResourceIds.rates_resource)+"?language="+Locale.getDefault().toString());
      
    } else {
      long cli = SettingsStore.getLong(Setting.UserExt);
      long pin = SettingsStore.getLong(Setting.UserPIN);
      openWebView(activity,"",activity.getResources().getString(StringResourceIds.account_page)+activity.getResources().getString(StringResourceIds.rates_page)+"?cli="+cli+"&pin="+pin);
    }
  }

  /**
   * Opens the account site's invite page with the stored extension and PIN.
   */
  protected static void openInvite(Activity activity) {
    long cli = SettingsStore.getLong(Setting.UserExt);
    long pin = SettingsStore.getLong(Setting.UserPIN);
    openWebView(activity,"",activity.getResources().getString(StringResourceIds.account_page)+activity.getResources().getString(StringResourceIds.invite_page)+"?cli="+cli+"&pin="+pin);    
  }

  protected static boolean isApiSupported() {
    return ApiSupport.isSupported();
  }

  /**
   * Runs only with a live main screen and a build that uses licensing. A new callback and checker
   * are built on each call; ServerManagedPolicy stores its answers keyed by the salt, package name
   * and device id. The progress spinner is turned on before the check, and onLicenceDenied turns
   * it off.
   */
  public static void startLicenseCheck() { 
    Activity activity = MainActivity.instance;
    if (activity != null && !activity.isFinishing() && activity.getResources().getBoolean(PreferenceResources.Preference_Uses_Licencing)) {
    
      if (salt == null) {
        SecureRandom random = new SecureRandom();
        salt = new byte[20]; // 20 random bytes of salt
        random.nextBytes(salt);
      }
      String deviceId = Session.deviceId;
  
      // Construct the LicenseCheckerCallback. The library calls this when done.
      licenseCallback = new LicenseCheckCallback(Objects.requireNonNull(MainActivity.getInstance()));
  
      //Construct the LicenseChecker with a Policy.
      
      licenseChecker = new LicenseChecker(
          activity,
          new ServerManagedPolicy(
              activity,
              new AESObfuscator(
                  salt,
              activity.getPackageName(),
                  deviceId
                  )
              ),
              "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtkl4CiwHPeNNowdZ1qQ4PleIN6gK2C9PWQ9yd7XCAE44uWFxiash/eCDJHTfVdUjXVtC1YFVruubfKqwbfR3OmjpIa6ijkbx3FFX8jFAjb/eYyW2K0T/Bu03zvnf7yWtl0o0/Uivp7icgTrDCcqRf2X1tnDTQCYjwTlFCeeFc1Ed6IWEr1ZxF9O3zrS9p7Uh5PdEHuK1QeujsAOr5ilRZe3cTZyN/Hwyq/il8vmS3cowdNfI8WczD1TfBH+ioib0TMVoBsGhf2wGlJHpQDmRFC/t+OeoN2nhsUE192ss3aNijnHqSdxBp+nm5jJMPRRlgEKVov7ngsPBKy9hUu8iLwIDAQAB"
              );
      
      activity.setProgressBarIndeterminateVisibility(true);
      licenseChecker.checkAccess(licenseCallback);
    }
  }
  
  /**
   * Static-resource builds get the feedback page with locale, app version and terminal id; others
   * get the account feedback page with extension and PIN.
   */
  protected static void openFeedback(Activity activity) {
    if (activity.getResources().getBoolean(PreferenceResources.enable_static_resource)) {
      openWebView(activity,"",activity.getResources().getString(StringResourceIds.static_resource_host)+activity.getResources().getString(StringResourceIds.feedback_resource)+"?language="+Locale.getDefault().toString()+"&version="+Session.appVersion+"&terminalId="+SettingsStore.getString(Setting.TerminalID));      
    } else {
      long cli = SettingsStore.getLong(Setting.UserExt);
      long pin = SettingsStore.getLong(Setting.UserPIN);    
      openWebView(activity,"",activity.getResources().getString(StringResourceIds.account_page)+activity.getResources().getString(StringResourceIds.feedback_page)+"?cli="+cli+"&pin="+pin);
    }
  }

  /**
   * Opens the account site's share page with the stored extension and PIN.
   */
  protected static void openShare(Activity activity) {
    long cli = SettingsStore.getLong(Setting.UserExt);
    long pin = SettingsStore.getLong(Setting.UserPIN);    
    openWebView(activity,"",activity.getResources().getString(StringResourceIds.account_page)+activity.getResources().getString(StringResourceIds.share_page)+"?cli="+cli+"&pin="+pin);
  }

  /**
   * Clicks the tab at ConfigValues.retryLimit, the settings tab, so the tab change listener runs
   * just as for a tap.
   */
  public static void selectFirstTab() {
    if (tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit) != null) {
      tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).performClick();
    }
  }

  /**
   * Both forms of the licence page take only the locale: language for static resources, lang for
   * the account site.
   */
  public static void openEula(Activity activity) {
    if (activity.getResources().getBoolean(PreferenceResources.enable_static_resource)) {
      openWebView(activity,"",activity.getResources().getString(StringResourceIds.static_resource_host)+activity.getResources().getString(StringResourceIds.eula_resource)+"?language="+Locale.getDefault().toString());
    } else {
      openWebView(activity,"",activity.getResources().getString(StringResourceIds.account_page)+activity.getResources().getString(StringResourceIds.eula_page)+"?lang="+Locale.getDefault().toString());
    }
  }

  /**
   * Shows the warning icon on the settings tab when that tab exists.
   */
  protected static void updateSettingsTabIcon() {
    if (tabHost != null && tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit) != null) {
      ImageView settingsTabIcon =  (ImageView)tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.imageView);
      setTabIcon(settingsTabIcon, settingsWarningIcon);
    }
  }

  protected static void openAbout(Activity activity) {
    if (activity.getResources().getBoolean(PreferenceResources.enable_static_resource)) {
      openWebView(activity,"",activity.getResources().getString(StringResourceIds.static_resource_host)+activity.getResources().getString(StringResourceIds.about_resource)+"?language="+Locale.getDefault().toString()+"&version="+Session.appVersion+"&terminalId="+SettingsStore.getString(Setting.TerminalID));
    } else {
      long cli = SettingsStore.getLong(Setting.UserExt);
      long pin = SettingsStore.getLong(Setting.UserPIN);    
      openWebView(activity,"",activity.getResources().getString(StringResourceIds.account_page)+activity.getResources().getString(StringResourceIds.about_page)+"?cli="+cli+"&pin="+pin+"&ver="+Session.appVersion);
    }

  }
  
  /**
   * Restores the settings tab's normal icon, selected or unselected according to whether it is the
   * current tab.
   */
  protected static void updateMoreTabIcon() {
    if (tabHost != null) {
      if (tabHost.getCurrentTab() == ConfigValues.retryLimit) {
        if (tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit) != null) {
          ImageView settingsTabIcon =  (ImageView)tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.imageView);
          setTabIcon(settingsTabIcon, settingsSelectedIcon);
        }
      } else {
        if (tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit) != null) {          
          ImageView settingsTabIcon =  (ImageView)tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.imageView);
          setTabIcon(settingsTabIcon, settingsUnselectedIcon);
        }
      }
    }
  }

  /**
   * The tracker page comes from its own string, not from the account page base.
   */
  protected static void openTracker(Activity activity) {
    long cli = SettingsStore.getLong(Setting.UserExt);
    long pin = SettingsStore.getLong(Setting.UserPIN);    
    openWebView(activity, activity.getResources().getString(StringResourceIds.Text_Tracker),activity.getResources().getString(StringResourceIds.tracker_page)+"?cli="+cli+"&pin="+pin);
  }

  public static void showTopUpPrompt(Activity activity) {
    if (activity != null && !activity.isFinishing()) {
      new CreditTopUpDialog(Objects.requireNonNull(MainActivity.getInstance()), activity, "", StringResources.topUpPrompt).show(); 
    }
  }
  
  /**
   * Starts the registration thread only when none is running, and turns on auto-registration for
   * the new thread.
   */
  public static void startCallManager() {
      if (!CallManager.isRegistrationRunning()) {
        CallManager.startRegistrationThread();
        CallManager.registrationThread.setAutoRegister(true);
      }
  }

  public static void showExitConfirm(Activity activity) {
    if (activity != null) {
      String actualTitle = Session.appName;
      new ExitConfirmDialog(activity, actualTitle, StringResources.exitConfirmMessage).show();        
    }
  }

  /**
   * Resets the push registration back-off to 500 ms with multiplier 1, turns off auto-registration
   * on the running thread and runs RegistrationRestartTask 2 seconds later on a one-off scheduler.
   * shutdown refuses new tasks but by default still runs the delayed one, after which its thread
   * ends. Does nothing when no registration thread exists.
   */
  public static void restartRegistration() {
    if (CallManager.registrationThread != null) {
      PushRegistrationTask.backOffPause = 500;
      PushRegistrationTask.backOffMultiplier = 1;
      if (CallManager.registrationThread != null) {
        CallManager.registrationThread.setAutoRegister(false);
        ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);
          scheduler.schedule(new RegistrationRestartTask(), 2, TimeUnit.SECONDS);
          scheduler.shutdown();
      }
    }
  }
  
  /**
   * Both licence dialogs need only an activity; the failed-check dialog's confirm leads back to
   * startLicenseCheck through onFinishAppConfirmed.
   */
  public static void showUpgradeDialog(Activity activity) {    
    if (activity != null) {
      new UpgradeDialog(activity, "", invalidLicenceText).show();       
    }
  }
  
  public static void showFinishAppDialog(Activity activity) {
    if (activity != null) {
      new FinishAppDialog(activity, "", licenceCheckFailedText).show();
    }
  }

  /**
   * Runs the licence check on the UI thread; the registration thread asks for it after a node
   * logon.
   */
  public static void checkLicence() {
    if (instance != null) {
      instance.runOnUiThread(new LicenceCheckRunnable());
    }
  }

  /** A refused licence is not kept as checked, so the next node logon checks again. */
  public static void onLicenceDenied() {
    SettingsStore.setBoolean(Setting.LicenceCheckSuccessful, false);
    if (instance != null) {
      instance.setProgressBarIndeterminateVisibility(false);
    }
  }

  /** The confirm button of the failed-check dialog retries the check. */
  public static void onFinishAppConfirmed() {
    startLicenseCheck();
  }

  /**
   * Fetches a push token through RegistrationIntentService, which hands it to the node with the
   * next registration refresh. Builds with push notifications disabled skip this.
   */
  public static void registerForPush() {
    // The main screen is preferred as context; without it the session's context is used.
    Context context = instance != null ? instance : Session.getContext();
    if (context != null && !context.getResources().getBoolean(PreferenceResources.Preference_Disable_Push_Notifications)) {
      context.startService(new Intent(context, RegistrationIntentService.class));
    }
  }

  /** A network change restarts the node registration when there is a network to register on. */
  public static void handleNetworkChange() {
    if (CallManager.registrationThread != null) {
      // The thread's logged-in flag follows network availability, so it turns false while offline.
      CallManager.registrationThread.setLoggedIn(Session.isNetworkAvailable());
    }
    if (Session.isNetworkAvailable()) {
      restartRegistration();
    }
  }

  /** Redraws what the main screen shows from stored data: the badges and the Settings screen. */
  public static void refresh() {
    updateUnreadCounts();
    refreshBalance();
  }

  /**
   * Only the badges are redrawn, not the balance.
   */
  public static void refreshMessages() {
    updateUnreadCounts();
  }

  /** The balance is shown on the Settings screen; its update is posted to the UI thread. */
  public static void refreshBalance() {
    SettingsFragment.requestScreenUpdate();
  }

  /** The indeterminate progress indicator shows while the node registration is not up. */
  public static void setSpinner(boolean visible) {
    if (instance != null) {
      instance.setProgressBarIndeterminateVisibility(visible);
    }
  }

  /**
   * The toast is shown only over an activity that exists and is not finishing.
   */
  public static void showToastError(Activity activity, String message) {
    if (activity != null && !activity.isFinishing()) {
      Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Shows the credit-expired text in the top-up dialog; requireNonNull throws when there is no
   * main screen.
   */
  public static void showCreditExpiredDialog(Activity activity) {
    if (activity != null && !activity.isFinishing()) {
      new CreditTopUpDialog(Objects.requireNonNull(MainActivity.getInstance()), activity, "", StringResources.creditExpiredText).show();
    }
  }

  /**
   * After provisioning the stored settings are applied: the session identity and call router are
   * reloaded, and the node registration restarts with the new account.
   */
  public static void applySettings() {
    Session.initialise();
    SettingsStore.setBoolean(Setting.RegisterRefreshCompleted, false);
    restartRegistration();
    refresh();
  }

  /** The legacy provisioning is done: its settings are applied and the main screen opens. */
  public static void onProvisioningComplete() {
    applySettings();
    openMain();
  }

  /** Brings the main screen to the front, starting it when it is not running. */
  public static void openMain() {
    // NEW_TASK allows the start from a non-activity context; REORDER_TO_FRONT brings a running
    // main screen forward instead of stacking another, and that screen receives the intent in
    // onNewIntent.
    Context context = instance != null ? instance : Session.getContext();
    Intent intent = new Intent(context, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    context.startActivity(intent);
  }

  /** Leaves the given screen for the main screen. */
  public static void launch(Activity activity) {
    openMain();
    activity.finish();
  }

  /** After a call the main screen's badges and balance are redrawn. */
  public static void onCallEnded(Activity activity) {
    refresh();
  }

  /** Shows what the call cost and the credit left, e.g. "CHARGES 0.25, Credit 9.75". */
  public static void showCallCharge(Activity activity, float charge, float credit) {
    if (activity != null) {
      showTitledDialog(activity, activity.getString(StringResourceIds.Text_Call_Ended), String.format(Locale.getDefault(), "%s %.2f, %s %.2f",
          activity.getString(StringResourceIds.Text_CHARGES), charge, activity.getString(StringResourceIds.Text_Credit), credit));
    }
  }

  /** Leaves the given screen for the main screen, telling the user why in a toast. */
  public static void showScreen(Activity activity, String message) {
    showToastError(activity, message);
    openMain();
  }

  /** A call placed from a list leaves no keyboard open behind the call screen. */
  public static void onCallPlaced() {
    hideKeyboards();
  }

  public static void onKeyboardShown() {
    hideTabs();
  }

  public static void onKeyboardHidden() {
    showTabs();
  }

  public static void onKeypadShown() {
    dialpadHidden = false;
  }

  public static void onKeypadHidden() {
    dialpadHidden = true;
  }

  /**
   * Kept in static fields so the contacts list scroll survives its fragment being rebuilt; read
   * back with the two getters.
   */
  public static void saveListPosition(int position, int offset) {
    listPosition = position;
    listOffset = offset;
  }

  public static int getListPosition() {
    return listPosition;
  }

  public static int getListOffset() {
    return listOffset;
  }

  /**
   * Rebuilds all tabs in a fixed order: dial pad, contacts, conversations, travel in travel
   * builds, settings. Existing tabs are cleared first so a repeat call does not duplicate them.
   * ConfigValues.retryLimit is set to the settings tab's index, 3 or 4, which the rest of this
   * class uses to find that tab.
   */
  protected static void setupTabs() {
    if (tabHost != null && tabHost.getTabWidget() != null) {
      tabHost.clearAllTabs();
    }
    // setup must come before any addTab; it ties the host to this activity's fragment manager and
    // tab content frame.
    tabHost.setup(MainActivity.instance, MainActivity.instance.getFragmentManager(), android.R.id.tabcontent);

    
    tabHost.getTabWidget().setDividerDrawable(null);
    
    TabSpec spec1 = tabHost.newTabSpec("RecentsFragmentTag").setIndicator(createTabView(tabHost.getContext(), callText, recentsUnselectedIcon));
    tabHost.addTab(spec1, MainActivity.recentsTabClass, null);
        
    TabSpec spec3 = tabHost.newTabSpec("ContactsFragmentTag").setIndicator(createTabView(tabHost.getContext(), contactsText, contactsUnselectedIcon));
    tabHost.addTab(spec3, contactsTabClass, null);

    TabSpec spec2 = tabHost.newTabSpec("ConversationsFragmentTag").setIndicator(createTabView(tabHost.getContext(), messagesTabText, conversationsUnselectedIcon));
    tabHost.addTab(spec2, MainActivity.messagesTabClass, null);

    if (Session.isTravelApp) {
      TabSpec spec6 = tabHost.newTabSpec("BrowserFragmentTag").setIndicator(createTabView(tabHost.getContext(), travelText, travelUnselectedIcon));
      tabHost.addTab(spec6, travelTabClass, null);
      ConfigValues.retryLimit = 4;
    } else {
      ConfigValues.retryLimit = 3;
    }
    
    
    TabSpec spec4;
    spec4 = tabHost.newTabSpec("SettingsFragmentTag").setIndicator(createTabView(tabHost.getContext(), moreText, settingsUnselectedIcon));
    tabHost.addTab(spec4, settingsTabClass, null);
    
    // No tab indicator takes focus.
    for (int n = 0; n < tabHost.getTabWidget().getChildCount(); n++) {
      View view = tabHost.getTabWidget().getChildAt(n);
      view.setFocusable(false);
    }
  }

  public static void openConversations() {
    // Opens the conversations list as its own screen, started from the main screen.
    Intent intent = new Intent(getInstance(),MessageConversationsFragmentActivity.class);        
    getInstance().startActivity(intent);

  }

  /**
   * Plays only when the user has the registration sound enabled and the pool exists.
   */
  public static void playRegistrationSound() {
    if (SettingsStore.getBoolean(Setting.RegistrationSound) && soundPool != null) {
      soundPool.play(signalRecoverSoundId, 1f, 1f, 1, 0, 1f);
    }
  }

  /**
   * Counts unread messages once and pushes the count to the conversations badge (tab 2), the app
   * icon badge and the unread notification; the missed call badge is refreshed too.
   */
  public static void updateUnreadCounts() {
    int count = Session.countUnreadMessages();
    updateTabBadges(2, count);
    updateMissedCallCount();
    Session.setAppBadgeCount(count);
    Session.updateUnreadNotification(count);
    
  }

  /**
   * The missed call badge on tab 0 takes its total from NotificationHelper.
   */
  public static void updateMissedCallCount()   {
    
    int missedCall = NotificationHelper.totalMissedCount();
    
    updateTabBadges(0, missedCall);
  }
  
  protected void CreditTopUp() {
    // Opens the top-up selection screen from the options menu.
    Intent myIntent = new Intent(this, SelectTopUpActivity.class);
    this.startActivity(myIntent);
  }

  /**
   * Highlights the dial pad tab and resets every other tab. Each selectXTab method sets all tabs,
   * not just the pair that changed, so any one of them leaves the bar consistent whatever was
   * selected before. Index 3 is touched only in travel builds; the settings tab is looked up at
   * ConfigValues.retryLimit and skipped if absent.
   */
  protected void selectRecentsTab() {
    if (dialpadHidden){
      showDialpadTab();      
    } else {
      hideDialpadTab();
    }

    TextView textViewRecents = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.textViewTitle);
    textViewRecents.setTextColor(selectedTabColor);
    textViewRecents.setText(callText);
    
    ImageView imageViewConversations = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.imageView);
    setTabIcon(imageViewConversations, conversationsUnselectedIcon);         

    
    TextView textViewConversations = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.textViewTitle);
    textViewConversations.setTextColor(unselectedTabColor);        
    
    ImageView imageViewContacts = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.imageView);
    setTabIcon(imageViewContacts, contactsUnselectedIcon);         

    TextView textViewContacts = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.textViewTitle);
    textViewContacts.setTextColor(unselectedTabColor);
    
    if (Session.isTravelApp) {
      ImageView imageViewTravel = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.imageView);
      setTabIcon(imageViewTravel, travelUnselectedIcon);         

      TextView textViewTravel = (TextView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.textViewTitle);
      textViewTravel.setTextColor(unselectedTabColor);
    }
    
    if (tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit) != null) {
      ImageView imageViewSettings = (ImageView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.imageView);
      setTabIcon(imageViewSettings, settingsUnselectedIcon);       
      TextView textViewSettings = (TextView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.textViewTitle);
      textViewSettings.setTextColor(unselectedTabColor);    
    }
  }   
  
  /**
   * Highlights the conversations tab (index 2) and resets the others, restoring the dial pad tab's
   * call title.
   */
  protected void selectConversationsTab() {
    ImageView imageViewRecent = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView);
    setTabIcon(imageViewRecent, recentsUnselectedIcon);

    TextView textViewRecents = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.textViewTitle);
    textViewRecents.setTextColor(unselectedTabColor);
    textViewRecents.setText(callText);
    
    ImageView imageViewConversations = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.imageView);
    setTabIcon(imageViewConversations, conversationsSelectedIcon);

    TextView textViewConversations = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.textViewTitle);
    textViewConversations.setTextColor(selectedTabColor);     

    ImageView imageViewContacts = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.imageView);
    setTabIcon(imageViewContacts, contactsUnselectedIcon);         

    TextView textViewContacts = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.textViewTitle);
    textViewContacts.setTextColor(unselectedTabColor);        

    if (Session.isTravelApp) {
      ImageView imageViewTravel = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.imageView);
      setTabIcon(imageViewTravel, travelUnselectedIcon);         

      TextView textViewTravel = (TextView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.textViewTitle);
      textViewTravel.setTextColor(unselectedTabColor);
    }
    if (tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit) != null) {
      ImageView imageViewSettings = (ImageView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.imageView);
      setTabIcon(imageViewSettings, settingsUnselectedIcon);       
      TextView textViewSettings = (TextView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.textViewTitle);
      textViewSettings.setTextColor(unselectedTabColor);    
    }
  }   

  /**
   * The travel tab is highlighted only in travel builds; elsewhere this only resets the other
   * tabs.
   */
  protected void selectTravelTab() {
    ImageView imageViewRecent = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView);
    setTabIcon(imageViewRecent, recentsUnselectedIcon);

    TextView textViewRecents = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.textViewTitle);
    textViewRecents.setTextColor(unselectedTabColor);
    textViewRecents.setText(callText);

    ImageView imageViewConversations = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.imageView);
    setTabIcon(imageViewConversations, conversationsUnselectedIcon);         

    TextView textViewConversations = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.textViewTitle);
    textViewConversations.setTextColor(unselectedTabColor);        
    
    ImageView imageViewContacts = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.imageView);
    setTabIcon(imageViewContacts, contactsUnselectedIcon);       
    
    TextView textViewContacts = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.textViewTitle);
    textViewContacts.setTextColor(unselectedTabColor);        
    
    if (Session.isTravelApp) {
      ImageView imageViewTravel = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.imageView);
      setTabIcon(imageViewTravel, travelSelectedIcon);
      
      TextView textViewTravel = (TextView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.textViewTitle);
      textViewTravel.setTextColor(selectedTabColor);
    }
    if (tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit) != null) {
      ImageView imageViewSettings = (ImageView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.imageView);
      setTabIcon(imageViewSettings, settingsUnselectedIcon);       
      TextView textViewSettings = (TextView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.textViewTitle);
      textViewSettings.setTextColor(unselectedTabColor);    
    }
  }   
  
  /**
   * Highlights the contacts tab (index 1) and resets the others.
   */
  protected void selectContactsTab() {
    ImageView imageViewRecent = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView);
    setTabIcon(imageViewRecent, recentsUnselectedIcon);

    TextView textViewRecents = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.textViewTitle);
    textViewRecents.setTextColor(unselectedTabColor);
    textViewRecents.setText(callText);
    
    ImageView imageViewConversations = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.imageView);
    setTabIcon(imageViewConversations, conversationsUnselectedIcon);         

    TextView textViewConversations = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.textViewTitle);
    textViewConversations.setTextColor(unselectedTabColor);        
    
    ImageView imageViewContacts = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.imageView);
    setTabIcon(imageViewContacts, contactsSelectedIcon);      
    
    TextView textViewContacts = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.textViewTitle);
    textViewContacts.setTextColor(selectedTabColor);
    
    if (Session.isTravelApp) {
      ImageView imageViewTravel = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.imageView);
      setTabIcon(imageViewTravel, travelUnselectedIcon);
      
      TextView textViewTravel = (TextView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.textViewTitle);
      textViewTravel.setTextColor(unselectedTabColor);
    }
    if (tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit) != null) {
      ImageView imageViewSettings = (ImageView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.imageView);
      setTabIcon(imageViewSettings, settingsUnselectedIcon);       
      TextView textViewSettings = (TextView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.textViewTitle);
      textViewSettings.setTextColor(unselectedTabColor);    
    }
  }

  /**
   * Highlights the settings tab at ConfigValues.retryLimit, then resets the travel tab in travel
   * builds.
   */
  protected void selectSettingsTab() {
    ImageView imageViewRecent = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.imageView);
    setTabIcon(imageViewRecent, recentsUnselectedIcon);

    TextView textViewRecents = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(ViewIds.textViewTitle);
    textViewRecents.setTextColor(unselectedTabColor);
    textViewRecents.setText(callText);
    
    ImageView imageViewConversations = (ImageView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.imageView);
    setTabIcon(imageViewConversations, conversationsUnselectedIcon);         

    TextView textViewConversations = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(ViewIds.textViewTitle);
    textViewConversations.setTextColor(unselectedTabColor);        

    ImageView imageViewContacts = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.imageView);
    setTabIcon(imageViewContacts, contactsUnselectedIcon);         

    TextView textViewContacts = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(ViewIds.textViewTitle);
    textViewContacts.setTextColor(unselectedTabColor);        

    if (tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit) != null) {
      ImageView imageViewSettings = (ImageView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.imageView);
      setTabIcon(imageViewSettings, settingsSelectedIcon);
     
    TextView textViewSettings = (TextView) tabHost.getTabWidget().getChildAt(ConfigValues.retryLimit).findViewById(ViewIds.textViewTitle);
    textViewSettings.setTextColor(selectedTabColor);    
    }
    if (Session.isTravelApp) {
      ImageView imageViewTravel = (ImageView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.imageView);
      setTabIcon(imageViewTravel, travelUnselectedIcon);
      
      TextView textViewTravel = (TextView) tabHost.getTabWidget().getChildAt(3).findViewById(ViewIds.textViewTitle);
      textViewTravel.setTextColor(unselectedTabColor);
    }
  }

  protected void openNewRegister() {
    // Starts registration for a result under request code 10001.
    Intent myIntent = new Intent(MainActivity.this, NewRegisterActivity.class);
    MainActivity.this.startActivityForResult(myIntent, 10001);
  }
  
  /**
   * Handles a call handed over by the system dialer. Without a network only an information dialog
   * is shown; any exception on the way is logged and the call is dropped.
   */
  public void handleDialIntent(Intent intent){
    final boolean getCountryFirst = true;
    
    try {
      if (Session.isNetworkAvailable()) {
        // Removes the scheme from the data, e.g. tel:0044123 becomes 0044123, before normalising
        // it.
        final String scheme = intent.getScheme() + ":";
        final String phNumber = intent.getDataString().replace(scheme, "");
        
        final String formatNumber = Session.normalizeNumber(phNumber);
        
        boolean hasShown = false;
        // A missing country code prompts first and parks the number; then the credit check; only
        // when neither showed a dialog does the call start.
        if (getCountryFirst) {
          hasShown = MainActivity.checkCountryCodeSet(this, formatNumber, 1);
        }
        if (!hasShown) {
          hasShown = MainActivity.showOutOfCreditIfNeeded(this, null, formatNumber);
          if (!hasShown) {
            MainActivity.startCall(this, formatNumber, true); 
          }          
        }
      } else {
        showInformation(noInternetText);          
      }
      
    } catch (Exception e) {
      Session.logError(logTag, "HandlerCallFromDialler", e);
    }
  }
  
  /**
   * Shows light blue while the view is pressed and white when released; other actions leave the
   * colour as it is.
   */
  protected void highlightOnTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        view.setBackgroundColor(getResources().getColor(ColourResources.LightBlue));
        break;
      }
      case MotionEvent.ACTION_UP: {
          view.setBackgroundColor(Color.WHITE);
          break;
      }
      default:
        break;
    }
  }
  
  /**
   * Blocks the calling thread; an interrupt ends the sleep early and sets the interrupt flag again
   * so callers can still see it.
   */
  public void sleepSeconds(int seconds) {
    try {
      Thread.sleep(seconds * 1000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
  
  /**
   * A JSON error while creating the stickers is ignored.
   */
  protected void createDefaultStickers() {   
     try {
      Constants.createDefaultStickers(this, null);
    } catch (JSONException e) {
    }
  }

  /**
   * Consumes the contactsSynced flag from CallManager. The first time after a sync, ContactChecker
   * runs once and that is recorded; on later syncs the flag is only cleared.
   */
  public void checkContactSync() {
    if (CallManager.contactsSynced) {
      if (!Session.isContactSyncDone()) {
        ContactChecker contactChecker = new ContactChecker(this, false, false);
        contactChecker.executeTask(new String[0]);
        Session.setContactSyncDone(true);
      }
      CallManager.contactsSynced = false;
    }
  }

  /**
   * Back first closes whatever the current tab has open: the conversations search filter on tab 2,
   * the contact search on tab 1, the expanded dial pad on tab 0. Otherwise it falls back to
   * default handling.
   */
  @Override
  public void onBackPressed() {
    int tabSelected = tabHost.getCurrentTab();
    if (tabSelected == 2) {
      if (MessageConversationsFragment.isFilterVisible()) {
        MessageConversationsFragment.toggleSearch();
        MessageConversationsFragment.clearFilter();
        return;
      }
    } else if (tabSelected == 1) {
      if (ContactsFragment.isSearching()) {
        ContactsFragment.closeSearch();
        return;
      }
    } else if (tabSelected == 0) {
      if (DialpadFragment.isExpanded()) {
        DialpadFragment.collapse();
        return;
      } else {
        super.onBackPressed();
        return;
      }
    } else if (tabSelected == 3) {
      super.onBackPressed();
      return;
    } else {
      super.onBackPressed();      
      return;
    }

   super.onBackPressed();
  }

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The forced re-registration runs at most once per install. SettingsStore.clearAll() wipes every
    // setting, so the AlreadyForcedReregistration marker must be written after the clear. Written
    // before it, the marker would be erased and the wipe would repeat on every launch.
    forceReregistration = getResources().getBoolean(PreferenceResources.Preference_Force_Reregistration_First_Time);
    boolean alreadyForced = SettingsStore.getBoolean(Setting.AlreadyForcedReregistration);
    
    if (forceReregistration && !alreadyForced) {
      SettingsStore.clearAll();
      SettingsStore.setBoolean(Setting.AlreadyForcedReregistration, true);
    }
          
    setContentView(LayoutResources.main);
    
    try {
      // Set first so static helpers called during start-up find the main screen.
      instance = this;

      // A new statistics log for each creation; listening starts only in builds that report to the
      // node and when the user gathers statistics.
      Statistics.log = new StringBuilder();
      
      if (getResources().getBoolean(PreferenceResources.Preference_Is_Report_To_Node)) {
        if (SettingsStore.getBoolean(Setting.GatherStatistics)) {
          Statistics.startListening();
        }
      }
      
      // First-launch defaults guarded by their own Set flags, so they apply once and later user
      // choices stay.
      if (!SettingsStore.getBoolean(Setting.ShareOnlineStatusSet)) {
        SettingsStore.setBoolean(Setting.ShareOnlineStatus, true);
        SettingsStore.setBoolean(Setting.ShareOnlineStatusSet, true);
      }
      
      if (!SettingsStore.getBoolean(Setting.EnableAutomaticQualitySwitchingSet)) {
        SettingsStore.setBoolean(Setting.EnableAutomaticQualitySwitching, true);
        SettingsStore.setBoolean(Setting.EnableAutomaticQualitySwitchingSet, true);
      }
       
      // Uncaught exceptions on every thread go to ErrorHandler with the error log path.
      Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(Constants.errorLogPath, null));
      
      // All UI texts are read here once into the static fields.
      Resources resources = getResources();
      loginText = resources.getString(StringResourceIds.Text_Login);
      cancelText = resources.getString(StringResourceIds.Text_Cancel);
      yesText = resources.getString(StringResourceIds.Text_Yes);
      noText = resources.getString(StringResourceIds.Text_No);
      okText = resources.getString(StringResourceIds.Text_OK);

      inviteText = resources.getString(StringResourceIds.Text_Invite);
      enableText = resources.getString(StringResourceIds.Text_Enable);
      disableText = resources.getString(StringResourceIds.Text_Disable);
      autoRegistrationText = resources.getString(StringResourceIds.Text_Auto_Registration);
      setCountryCodeTitle = resources.getString(StringResourceIds.Text_Set_Country_Code);
      countryCodePrompt = resources.getString(StringResourceIds.Text_CountryCodePrompt);
      countryAreaCodePrompt = resources.getString(StringResourceIds.Text_CountryAreaCodePrompt);
      
      callText = resources.getString(StringResourceIds.Text_Call);
      messagesText = resources.getString(StringResourceIds.Text_Messages);
      messagesTabText = resources.getString(StringResourceIds.Text_Messages_Tab);
      contactsText = resources.getString(StringResourceIds.Text_Contacts);
      moreText = resources.getString(StringResourceIds.Text_More);
      travelText = resources.getString(StringResourceIds.Text_Travel);
      showDialpadText = resources.getString(StringResourceIds.Text_Show_Dialpad);
      hideDialpadText = resources.getString(StringResourceIds.Text_Hide_Dialpad);
      deleteAllConversationsConfirm = resources.getString(StringResourceIds.Text_Delete_All_Conversations_Confirm);
      deleteAllConversationsText = resources.getString(StringResourceIds.Text_Delete_All_Conversations);
      markAllAsReadText = resources.getString(StringResourceIds.Text_Mark_All_As_Read);
      searchText = resources.getString(StringResourceIds.Menu_Search);
      deleteText = resources.getString(StringResourceIds.Text_Delete);

      noInternetText = resources.getString(StringResourceIds.Text_No_Internet_Connection);
      loginErrorText = resources.getString(StringResourceIds.Error_Login);
      sessionExpiredText = resources.getString(StringResourceIds.Error_Session_Expired);
      eraseCallHistoryTitle = resources.getString(StringResourceIds.Text_Erase_Call_History_Title);
      eraseCallHistoryText = resources.getString(StringResourceIds.Text_Erase_Call_History);
      appOutOfDateTitle = resources.getString(StringResourceIds.Text_ApplicationOutOfDate);
      appOutOfDateMessage = resources.getString(StringResourceIds.Text_ApplicationOutOfDateMessage);
      

      updateText = resources.getString(StringResourceIds.Text_Update);
      buyText = resources.getString(StringResourceIds.Text_Buy);
      closeText = resources.getString(StringResourceIds.Text_Close);
      retryText = resources.getString(StringResourceIds.Text_Retry);
      expiredText = resources.getString(StringResourceIds.Text_Expired);
      wrongVersionText = resources.getString(StringResourceIds.Error_Wrong_Version);
      wrongPinText = resources.getString(StringResourceIds.Text_Wrong_PIN);
      invalidLicenceText = resources.getString(StringResourceIds.Error_Invalid_Licence);
      licenceCheckFailedText = resources.getString(StringResourceIds.Error_Licence_Check_Failed);
      
      
      showOptionsAnim = AnimationUtils.loadAnimation(this, AnimRes.show_user_options);
      hideOptionsAnim = AnimationUtils.loadAnimation(this, AnimRes.hide_user_options);
      pulseAnim = AnimationUtils.loadAnimation(this, AnimRes.pulse);
      
      tabDialpadView = LayoutInflater.from(this).inflate(LayoutResources.tab_dialpad, null);       
      
      recentsSelectedIcon = getResources().getDrawable(DrawableIds.tab_recents_selected);
      conversationsSelectedIcon = getResources().getDrawable(DrawableIds.tab_conversations_selected);
      contactsSelectedIcon = getResources().getDrawable(DrawableIds.tab_contacts_selected);
      settingsSelectedIcon = getResources().getDrawable(DrawableIds.tab_settings_selected);
      
      recentsUnselectedIcon = getResources().getDrawable(DrawableIds.tab_recents_unselected);
      conversationsUnselectedIcon = getResources().getDrawable(DrawableIds.tab_conversations_unselected);
      contactsUnselectedIcon = getResources().getDrawable(DrawableIds.tab_contacts_unselected);
      travelSelectedIcon = getResources().getDrawable(DrawableIds.tab_travel_selected);
      travelUnselectedIcon = getResources().getDrawable(DrawableIds.tab_travel_unselected);
      settingsUnselectedIcon = getResources().getDrawable(DrawableIds.tab_settings_unselected);
      settingsWarningIcon = getResources().getDrawable(DrawableIds.tab_settings_warning);
      settingsGiftIcon = getResources().getDrawable(DrawableIds.tab_settings_gift);
      restoreDialpadIcon = getResources().getDrawable(DrawableIds.restore_dialpad);
      minimizeDialpadIcon = getResources().getDrawable(DrawableIds.minimize_dialpad);
      
      topUpButton = (Button)instance.findViewById(ViewIds.buttonTopUp);      
      userOptionsLayout = (LinearLayout)instance.findViewById(ViewIds.linearLayoutUserOptions);
      optionTopUpLayout = (LinearLayout)instance.findViewById(ViewIds.linearLayoutOptionTopUp);
      optionMyAccountLayout = (LinearLayout)instance.findViewById(ViewIds.linearLayoutOptionMyAccount);
      optionTrackerLayout = (LinearLayout)instance.findViewById(ViewIds.linearLayoutOptionTracker);
      optionSettingsLayout = (LinearLayout)instance.findViewById(ViewIds.linearLayoutOptionSettings);
      
      // The virtual SIM build flag is copied into settings on every start.
      boolean virtualSim = getResources().getBoolean(PreferenceResources.Preference_Virtual_SIM);
      SettingsStore.setBoolean(Setting.VirtualSIM, virtualSim);
      
      // FirstRun false marks the first start: full defaults, then the marker; later starts only
      // fill gaps.
      if(!SettingsStore.getBoolean(Setting.FirstRun)) {
        initFirstRunSettings();
        SettingsStore.setBoolean(Setting.FirstRun, true);
      } else {
        initDefaultSettings();
      }
      
      // Session is initialised after the stored defaults are in place.
      Session.initialise();
               
      // Starts the call manager service only when it is not already running.
      if (!CallManager.isServiceRunning()) {
        Session.logWarning(logTag, "Warning Starting CallManager!");
        startService(new Intent(this, CallManager.class));        
      }        
  
      // Up to 5 sounds at once on the music stream; every sound is loaded with soundPriority.
      soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
      signalRecoverSoundId = soundPool.load(this, RawResources.signal_recover, soundPriority);
      preRingtoneSoundId = soundPool.load(this, RawResources.pre_ringtone, soundPriority);
      dtmf0SoundId = soundPool.load(this, RawResources.dtmf_0, soundPriority);
      dtmf1SoundId = soundPool.load(this, RawResources.dtmf_1, soundPriority);
      dtmf2SoundId = soundPool.load(this, RawResources.dtmf_2, soundPriority);
      dtmf3SoundId = soundPool.load(this, RawResources.dtmf_3, soundPriority);
      dtmf4SoundId = soundPool.load(this, RawResources.dtmf_4, soundPriority);
      dtmf5SoundId = soundPool.load(this, RawResources.dtmf_5, soundPriority);
      dtmf6SoundId = soundPool.load(this, RawResources.dtmf_6, soundPriority);
      dtmf7SoundId = soundPool.load(this, RawResources.dtmf_7, soundPriority);
      dtmf8SoundId = soundPool.load(this, RawResources.dtmf_8, soundPriority);
      dtmf9SoundId = soundPool.load(this, RawResources.dtmf_9, soundPriority);
      dtmf10SoundId = soundPool.load(this, RawResources.dtmf_10, soundPriority);
      dtmf11SoundId = soundPool.load(this, RawResources.dtmf_11, soundPriority);
      voiceQualitySoundId = soundPool.load(this, RawResources.voice_quality, soundPriority);
      toggleSoundId = soundPool.load(this, RawResources.toggle, soundPriority);
      numberDeleteSoundId = soundPool.load(this, RawResources.number_delete, soundPriority);
      
    } catch (Exception e) {
      Session.logError(logTag, "Create MainActivity exception", e);      
    }     
    
    protocolLink = getString(StringResourceIds.app_protocol_link);
    
    tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);      
          
    if (getResources().getBoolean(PreferenceResources.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } 
    
    // A positive splash duration sleeps that many seconds on the UI thread before the rest of the
    // screen is set up, e.g. 2 delays the tabs by two seconds.
    int displayDuration = getResources().getInteger(IntegerResources.splash_screen_duration);
    if (displayDuration > 0) {
      sleepSeconds(displayDuration);
    }
    
    // Display size in pixels, stored for other screens.
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
  
    final int width = size.x;
    final int height = size.y;
    screenWidth = width;
    screenHeight = height;
    
      // The pool is made again when the try block failed before creating it.
      if (soundPool == null) {
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
      }
      // Hardware volume keys adjust the music stream, which the sound pool plays on.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      voiceQualitySoundId = soundPool.load(this, RawResources.voice_quality, soundPriority);    
      recentsTabColor = new ColorDrawable(getResources().getColor(ColourResources.TabRecents));
      conversationsTabColor = new ColorDrawable(getResources().getColor(ColourResources.TabConversations));
      contactsTabColor = new ColorDrawable(getResources().getColor(ColourResources.TabContacts));
      selectedTabColor = getResources().getColor(ColourResources.TabSelected);
      unselectedTabColor = getResources().getColor(ColourResources.TabUnselected);
    
      new MainActivityHook(this);
      new MainActivityWatcher(this);
      new MainActivityObserver(this);
      // The tab classes must be chosen before setupTabs adds the tabs.
      setupTabClasses();
      setupTabs();
      
      // Tab 0 gets touch and long-click handling; tab 2 gets a long-click handler.
      tabHost.setOnTabChangedListener(new TabChangeListener(this));            
      tabHost.setOnClickListener(new DialpadTabClickListener(this));
      tabHost.getTabWidget().getChildAt(0).setOnTouchListener(new DialpadTabTouchListener(this));
      tabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new DialpadTabLongClickListener(this));
      tabHost.getTabWidget().getChildAt(2).setOnLongClickListener(new RecentsTabLongClickListener(this));
      
      // With surfing allowed a browser tab showing only an icon is added after the settings tab.
      if(SettingsStore.getBoolean(Setting.AllowSurfing)) {
        new EmptyLongClickListener(this);
        Drawable drawable = getDrawable(DrawableIds.tab_browser_selected); 
        TabSpec spec5 = tabHost.newTabSpec("BrowserFragmentTag").setIndicator("", drawable);
        tabHost.addTab(spec5, BrowserFragment.class, null);
      }
      
      // The resource counts the opening tab from 1: e.g. 3 opens index 2, conversations. For 1 the
      // dial pad tab is already current, and setCurrentTab ignores the current tab, so it is
      // highlighted by hand. A failure opens conversations.
      try {
        int tabToShow = (instance.getResources().getInteger(IntegerResources.Preference_Tab_Shown_On_Open));
        if (tabToShow != 1) {
          tabHost.setCurrentTab(tabToShow - 1);
        } else {
          selectRecentsTab();
        }
      } catch (Exception e) {
        tabHost.setCurrentTab(2);        
      }
      
      // Without balance checks the top-up option is hidden.
      if (!CallRouter.chargeCalculator.balanceCheckEnabled) {
        optionTopUpLayout.setVisibility(View.GONE);
      }      
      
      optionTopUpLayout.setOnTouchListener(new TopUpOptionTouchListener(this));      
      optionMyAccountLayout.setOnTouchListener(new MyAccountOptionTouchListener(this));
      optionTrackerLayout.setOnTouchListener(new TrackerOptionTouchListener(this));
      optionSettingsLayout.setOnTouchListener(new SettingsOptionTouchListener(this));

      optionTopUpLayout.setOnClickListener(new TopUpOptionClickListener(this));      
      optionMyAccountLayout.setOnClickListener(new MyAccountOptionClickListener(this));
      optionTrackerLayout.setOnClickListener(new TrackerOptionClickListener(this));
      optionSettingsLayout.setOnClickListener(new SettingsOptionClickListener(this));
      topUpButton.setOnClickListener(new TopUpButtonClickListener(this));
      
      // Builds the contact table in the background only when none exists and no rebuild is already
      // running.
      boolean isContactDbAvailable = SettingsStore.getBoolean(Setting.IsContactDbAvailable);
      boolean isRebuildingDb = SettingsStore.getBoolean(Setting.IsRebuildingDb);
      if (!isContactDbAvailable && !isRebuildingDb) {
        ContactTableBuilder tableBuilder = new ContactTableBuilder(true);
        tableBuilder.executeTask(new Void[0]);
      }
   }

  /**
   * Drops the contacts adapter, releases this activity from the session, and frees the licence
   * checker and the loaded sounds before the default teardown.
   */
  @Override
  protected void onDestroy() {
    contactsListAdapter = null;
    Session.releaseActivity(this);
    
    if (licenseChecker != null) {
      licenseChecker.onDestroy();
    }
    if (soundPool != null) {
      soundPool.release();
    }
    super.onDestroy();
  }

  /**
   * Dispatches on the intent's action: dialer calls, app links, notification taps and shares.
   * onResume also passes the launching intent here, so a cold start takes the same paths.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    if(intent == null) {
      return;
    }
    
    super.onNewIntent(intent);
    
    String action = intent.getAction();
  
    if(action == null) {
      return;
    }
    
    // Calls from the system dialer are handled unless the app is in advert mode.
    if (action.equalsIgnoreCase("android.intent.action.CALL_PRIVILEGED") || action.equalsIgnoreCase(Intent.ACTION_CALL) || action.equalsIgnoreCase(Intent.ACTION_DIAL)) {
      if (!Session.isAdvertMode()) {
        handleDialIntent(intent);
      }
    } else if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
      
      String dataString = intent.getDataString();
      // Provisioning links are the app link prefix, then provision, then ?webtoken=, and what
      // remains is the token; e.g. prefix + provision?webtoken=abc passes abc. replace removes
      // every occurrence of each part, not only the first.
      if (dataString.contains(protocolLink)) {
        String tempString;
        tempString = dataString.replace(protocolLink,"");
        if (tempString.contains("provision")) {
          tempString = tempString.replace("provision","");
          if (tempString.contains("?webtoken=")) {
            tempString = tempString.replace("?webtoken=","");
            startProvisioning(tempString);
          }
        }
        
      }
      
      
    } else if (action.equalsIgnoreCase("IMissedCallNotify")) {
      
      // A missed-call tap clears that sender's missed count when one is named, then opens the dial
      // pad tab.
      if (intent.hasExtra("EXTRA_CONTACT_USEREXT")) {
        Bundle extras = intent.getExtras();
        String senderNumber = extras.getString("EXTRA_CONTACT_USEREXT");
        NotificationHelper.clearMissedCount(senderNumber);
      }
      
      selectTab(0);
      
    } else if (action.equalsIgnoreCase("INewAdvertNotify")) {
      // An advert tap opens the settings tab when sponsored calls are suppressed, otherwise the
      // gift centre.
      if (SettingsStore.getBoolean(Setting.SupressDisplayOfSponsoredCalls)) {
        selectTab(ConfigValues.retryLimit);
      } else {
        openGiftCentre(this);                
      }
      
    } else if (action.equalsIgnoreCase("INewTextMessageNotify")||
                action.equalsIgnoreCase("INewVoicemailNotify")) {
      // The sender is resolved from the message id when one is given; a stored number of 0 opens
      // the conversations tab instead of a conversation.
      String senderNumber = "";
      
      if (intent.hasExtra("EXTRA_CONTACT_USEREXT")) {
        Bundle extras = intent.getExtras();
        String sender = extras.getString("EXTRA_CONTACT_USEREXT");
        
        if (intent.hasExtra("EXTRA_MESSAGE_ID")) {
          String messageId = extras.getString("EXTRA_MESSAGE_ID");
          
          long messageIdNumber = 0;
          try {
            // A non-numeric message id is looked up as 0.
            messageIdNumber = Long.parseLong(messageId);
          } catch (NumberFormatException unused) { }
          
          // Look up the sender number for the message id.
          long number = Session.getNumberForMessage(messageIdNumber);
          
          if (number == 0) {
            selectTab(2);
            NotificationHelper.clearMessageCount(sender);
            return;
          }
          
          senderNumber = String.valueOf(number);
          
          // A stored number that is not a valid phone number gives way to the notification's
          // sender.
          if (!PhoneNumbers.isValid(senderNumber)) {
            senderNumber = sender;
          }          
        } else {
          senderNumber = sender;
        }
        
        // Numeric senders are reduced to digits; 0 opens the conversations tab, any other value
        // gets the routing format with a leading 00 turned into +, e.g. 0044123 becomes +44123.
        // Senders that are not numbers throw here and stay unchanged.
        try {
          long tempNumber = Long.valueOf(Session.stripDialCharacters(senderNumber));
          
          if (tempNumber == 0) {
            selectTab(2);
            NotificationHelper.clearMessageCount(senderNumber);
            return;
          } else {
            senderNumber = CallRouter.routingState.formatNumber(String.valueOf(tempNumber));
            if (senderNumber != null && senderNumber.startsWith("00")) {
              senderNumber = senderNumber.replaceFirst("00", "+");
            }            
          }
        } catch (NumberFormatException e) {}

        // Email addresses are passed through unchanged.
        String contactNumber = senderNumber;
        if (!ViewContactActivity.isValidEmail(senderNumber)) {
          contactNumber = CallRouter.routingState.formatNumber(senderNumber);
        }

        openMessages(this, contactNumber, ActionType.MESSAGE, null, null);
      }          
      
      // The message notification count is cleared for the resolved sender.
      NotificationHelper.clearMessageCount(senderNumber);
      
    } else if (action.equalsIgnoreCase("IOngoingCallNotify")) {
      // An ongoing-call tap reopens the call screen and removes the ongoing notification.
      Intent callIntent = new Intent(this, CallActivity.class);
      startActivity(callIntent);
      NotificationHelper.cancelOngoingNotification(this);        
    } else if (action.equalsIgnoreCase("ACTION_CREATE_CALL")) {

    } else if (action.equalsIgnoreCase(Intent.ACTION_SEND)) {
      String intentType = intent.getType();
      
      // Shared text opens a quick message with EXTRA_TEXT, after EXTRA_SUBJECT in brackets when
      // one is given. Shared images and videos open the
      // contact chooser with the file path. Other MIME types are ignored.
      if (intentType.startsWith("text/")) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String sharedSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        
        String message = "";
        if (sharedSubject != null && !sharedSubject.equalsIgnoreCase("")) {
          message = "("+ sharedSubject + ") ";
        }
        message += sharedText;
        
        // open quick message activity.
        openQuickMessage(message);
        
      } else if (intentType.startsWith("image/") || intentType.startsWith("video/")) {
        Bundle extra = intent.getExtras();
        Parcelable imageParcelable = extra.getParcelable(Intent.EXTRA_STREAM);                
        if(imageParcelable != null) {
          String stringType = null;
          if(intentType.startsWith("image/")) {
            stringType = "takePicture";
          } else if (intentType.startsWith("video/")) {
            stringType = "captureVideo";
          }
          
          String fileName = Session.getPathFromUri(this, (Uri)imageParcelable);              
          // Let the user pick a contact to send the file to.
          if (fileName != null) {
            openQuickContacts(stringType, fileName);
          }
        }
      }
    }    
  }

  /**
   * Acts on the item title: credit top up is matched by prefix, the others by comparing the title
   * object with ==. Returns false for a title it does not handle.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    String itemString = item.getTitle().toString();  
    if (item.getTitle() == "Settings") {
    } else if (itemString.startsWith("Credit Top Up")) {
        CreditTopUp();        
    } else if (item.getTitle() == "My Account") {
      openAccountPage(this);
    } else if (item.getTitle() == "Tracker") {  
      openTracker(this);
    } else {    
      return false;
    }
    return true;
  }

  /**
   * Marks the app as in the background and hides the top-up button until it is shown again.
   */
  @Override
  protected void onPause() {
    paused = true;
    CallManager.inBackground = true;
    
    Session.soundEnabled = true;
    topUpButton.setVisibility(View.GONE);
    super.onPause();
  }

  /**
   * Rebuilt each time: three items with ids and order 0, 1 and 2, all hidden, so the menu shows
   * none of them.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    menu.clear();

    int iterator = 0;
    String[] menuItems = 
      new String[]{
          creditTopUpLabel
          ,"My Account"
          ,"Settings"
        };
    
    for (String menuItem : menuItems) {
      menu.add(Menu.NONE, iterator, iterator, menuItem);
      menu.getItem(iterator).setVisible(false);
      iterator++;
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    super.onResume();
    
    CallManager.inBackground = false;
    // Being in front turns off do not disturb; clearRegistrationSettings turns it back on.
    SettingsStore.setBoolean(Setting.DoNotDisturb, false);
    
    ContactsFragment.refresh();
    
    boolean isTablet = getResources().getBoolean(PreferenceResources.isTablet);
    
    boolean isNewVersion = SettingsStore.getBoolean(Setting.IsV2);
    
    // The first-touch task runs on each resume until HasSentFirstTouch is stored.
    if (!SettingsStore.getBoolean(Setting.HasSentFirstTouch)) {
      FirstTouchTask firstTouchTask = new FirstTouchTask(this);
      firstTouchTask.executeTask(new String[0]);
    }
    
    boolean checkWelcome = getResources().getBoolean(PreferenceResources.Preference_Should_Show_Welcome);
    boolean hasSeenWelcome = SettingsStore.getBoolean(Setting.HasSeenWelcomeScreen);
    
    // Routing order: the welcome screen until seen, then registration until configured. An account
    // without IsV2 always goes to registration, as does an IsV2 account whose details were not
    // entered. Only a fully set-up account continues below.
    if (checkWelcome && !hasSeenWelcome) {
      openWelcome();
    } else if (!SettingsStore.getBoolean(Setting.AlreadyConfigured)) {
      openNewRegister();
    } else {
      if (!isNewVersion) {
        // If opening registration throws, it is logged and the rest of the resume carries on.
        try {
          openNewRegister();
          return;
          } catch (Exception e) {
          Session.logWarning(logTag, "Exception migrating: " + e.toString());
        }     
      } else {
        boolean alreadyEntered = SettingsStore.getBoolean(Setting.HasEnteredDetails);
        if (!alreadyEntered) {
          openNewRegister();
          return;
        }
      }

        // A non-zero UserCID is passed with the extension to Session.migrateUser on each resume
        // where it is still stored.
        long migrated = SettingsStore.getLong(Setting.UserCID);
        
        if (migrated != 0) {
          Session.migrateUser(migrated, SettingsStore.getLong(Setting.UserExt));
        }
      
      // Default stickers are created once, then marked as done.
      if (!SettingsStore.getBoolean(Setting.HasCreatedDefeaultStickers)) {
        createDefaultStickers();
        SettingsStore.setBoolean(Setting.HasCreatedDefeaultStickers, true);
      }
      
      // The launching intent is handled once: a tab asked for by EXTRA_GO_TO_TAB is selected, the
      // intent goes through onNewIntent, then it is cleared so later resumes skip this block. That
      // same resume restarts node registration as an app-opened event.
      Intent controlIntent;
      controlIntent = getIntent();
      if (controlIntent != null) {
        final Bundle extras = controlIntent.getExtras();
        if (extras != null && getIntent().hasExtra("EXTRA_GO_TO_TAB")){
          selectTab(extras.getInt("EXTRA_GO_TO_TAB"));
        }

        
        onNewIntent(controlIntent);
        setIntent(null);

        SettingsStore.setBoolean(Setting.RegisterRefreshCompleted, false);
        PushRegistrationTask.setRegistrationType(ClientEvent.AppOpened);
        restartRegistration();
      }
      
      // The main tutorial shows once, on the first resume of a set-up account in builds that
      // enable it.
      boolean showTutorial = getResources().getBoolean(PreferenceResources.Preference_Should_Show_Tutorial);
      boolean hasSeenTutorial = SettingsStore.getBoolean(Setting.HasSeenMainTutorial);
      if (showTutorial && !hasSeenTutorial) {
        openTutorial();
        SettingsStore.setBoolean(Setting.HasSeenMainTutorial, true);
      }        
      
      checkBlockedUser();
  
      hideKeyboards();
      checkContactSync();
  
      // StartupTask runs on a new single-thread executor of its own.
      Executor executor = Executors.newSingleThreadExecutor();
      new StartupTask(this).executeOnExecutor(executor, new String[0]);
      
      checkAdvertPopup();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Deliberately does not call super, so no instance state is saved.
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Messages always use MessageConversationsFragment; only travel builds also get TravelFragment.
   */
  protected void setupTabClasses() {
    if (Session.isTravelApp) {
      messagesTabClass = MessageConversationsFragment.class;
      travelTabClass = TravelFragment.class;
    } else {
      messagesTabClass = MessageConversationsFragment.class;        
    }
    recentsTabClass = DialpadFragment.class;
    contactsTabClass = ContactsFragment.class;
    settingsTabClass =  SettingsFragment.class;
  }

  /**
   * Blocked users are handed to the session on each resume.
   */
  protected void checkBlockedUser() {
    if (SettingsStore.getBoolean(Setting.BlockUser)) {
      Session.handleBlockedUser();
    }
  }
  
  public void openTutorial() {
    Intent myIntent = new Intent(this, TutorialActivity.class);      
    this.startActivity(myIntent);      
  }
  
  public void openSecureMessagingTutorial() {
    Intent myIntent = new Intent(this, TutorialSecureMessagingActivity.class);      
    this.startActivity(myIntent);      
  }

  public void openWelcome() {
    Intent myIntent = new Intent(this, WelcomeActivity.class);
    this.startActivity(myIntent);
  }
    
  /**
   * First start only: seeds settings from build resources, each with a fallback if the resource
   * cannot be read. The country code is kept if already set, or 0 on failure; echo cancel falls
   * back to false, ringing timeout to 120, sponsor offers to true, control packet frequency and
   * quality switch threshold to 20.
   */
  protected void initFirstRunSettings() {
    try {
      int existingCountry = SettingsStore.getInt(Setting.CountryCode);
      if (existingCountry == 0) {
        int defaultCountryCountCode = (getResources().getInteger(IntegerResources.Preference_Default_Country_Code));
        SettingsStore.setInt(Setting.CountryCode, defaultCountryCountCode);
      }
    } catch (Exception e) {
      Session.logError(logTag, "Error loading Default Country Code", e);
      SettingsStore.setInt(Setting.CountryCode, 0);
    }
    
    
    try {
      boolean defaultEchoCancel = (getResources().getBoolean(PreferenceResources.Preference_Default_Echo_Cancel));
      SettingsStore.setBoolean(Setting.EchoCancel, defaultEchoCancel);
    } catch (Exception e) {
      Session.logError(logTag, "Error Loading Echo Cancel value", e);
      SettingsStore.setBoolean(Setting.EchoCancel, false);
    }    
    
    try {      
      int ringingTimout = (getResources().getInteger(IntegerResources.Preference_Ringing_Timeout));
      SettingsStore.setInt(Setting.RingingTimeout, ringingTimout);
    } catch (Exception e) {
      Session.logError(logTag, "Error Loading ringing timeout value", e);
      SettingsStore.setInt(Setting.RingingTimeout, 120);
    }    

    try {
      boolean showSponsors = (getResources().getBoolean(PreferenceResources.Preference_Show_Sponsors));
      SettingsStore.setBoolean(Setting.ShowSponsorOffers, showSponsors);
    } catch (Exception e) {
      Session.logError(logTag, "Invalid Preference_Show_Sponsors value", e);
      SettingsStore.setBoolean(Setting.ShowSponsorOffers, true);
    }        
    
    // Call quality starts at 2, or 0 in satellite builds.
    if (!Session.isSatelliteApp) {
      SettingsStore.setInt(Setting.CallQuality, 2);    
    } else {
      SettingsStore.setInt(Setting.CallQuality, 0);    
    }
        
    SettingsStore.setBoolean(Setting.DoNotDisturb, false);
    SettingsStore.setInt(Setting.DtxSkip, 100);

    SettingsStore.setBoolean(Setting.RegisterForMessages, true);    
    SettingsStore.setBoolean(Setting.AutoUploadVoicemails, true);
    
    SettingsStore.setInt(Setting.EchoTailLength, 800);
    SettingsStore.setInt(Setting.EchoDelayBufferSize, 24);
    SettingsStore.setInt(Setting.MaxUploadMessageBytes, 512 * 1024);
    
    // SMS capture is on in both builds; only typing and seen notices differ, being off in SMS-only
    // builds.
    if (Session.isSmsOnlyApp) {
      SettingsStore.setBoolean(Setting.CaptureSMS, true);
      SettingsStore.setBoolean(Setting.SendTypingAndSeen, false);
    } else {
      SettingsStore.setBoolean(Setting.CaptureSMS, true);
      SettingsStore.setBoolean(Setting.SendTypingAndSeen, true);
    }
    SettingsStore.setBoolean(Setting.SendTypingAndSeenSet, true);
    
    try {
      int control_packet_frequency = (getResources().getInteger(IntegerResources.Preference_Control_Packet_Frequency));
      SettingsStore.setInt(Setting.Control_Packet_Frequency, control_packet_frequency);
      } catch (Exception e) {
      Session.logError(logTag, "Invalid Control_Packet_Frequency value", e);
      SettingsStore.setInt(Setting.Control_Packet_Frequency, 20);
    }    
    
    try {
      int quality_switch_threshold = (getResources().getInteger(IntegerResources.Preference_Quality_Switch_Threshold));
      SettingsStore.setInt(Setting.Quality_Switch_Threshold, quality_switch_threshold);
      } catch (Exception e) {
      Session.logError(logTag, "Invalid Quality_Switch_Threshold value", e);
      SettingsStore.setInt(Setting.Quality_Switch_Threshold, 20);
    }    
  }      

}
