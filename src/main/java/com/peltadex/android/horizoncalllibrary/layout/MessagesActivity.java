/*
 * Runs the conversation screen for one contact, group or e-mail address. It loads that group's
 * stored messages into a list, and builds, stores and sends text, SMS, e-mail, voicemail,
 * pictures, video, files, stickers, locations, typing notices and recalls. Nearly all state lives
 * in static fields reached through instance, so background tasks and other screens can call the
 * static helpers; onCreate sets instance and binds every view in CreateView before anything else
 * uses them. onResume reads the contact from the intent, normalizes it, picks group or direct mode
 * (isGroupChat, groupNumber, groupName), reloads the conversation and then runs the single pending
 * action left by the caller. onActivityResult routes camera and picker results by request code
 * into attachment previews that the send button sends later, and onPause saves the draft, unread
 * count and contact and releases the sensor, audio and file observers that onResume attaches.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UpdateSource;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.protocol.DecodedMessage;
import com.peltadex.android.horizoncalllibrary.protocol.MediaKind;
import com.peltadex.android.horizoncalllibrary.protocol.UserAccount;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.dialog.CreditTransferDialog;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.messages.FeatureFlags;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.notification.BaseNotification;
import com.peltadex.android.horizoncalllibrary.notification.NotificationHelper;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;
import com.peltadex.android.horizoncalllibrary.sending.AttachmentSendTask;
import com.peltadex.android.horizoncalllibrary.sending.EmailSendTask;
import com.peltadex.android.horizoncalllibrary.sending.SmsSendTask;
import com.peltadex.android.horizoncalllibrary.call.EncryptionKeyTask;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.sticker.Sticker;
import com.peltadex.android.horizoncalllibrary.sticker.StickerSet;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.CalendarEntry;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.ApiSupport;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import com.peltadex.android.horizoncalllibrary.support.GroupMember;
import com.peltadex.android.horizoncalllibrary.support.GroupMembersAdapter;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;
import com.peltadex.android.horizoncalllibrary.messaging.MessageTaskBase;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailAction;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayParams;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sensor callbacks serve the proximity sensor that onResume registers and onPause removes.
 * onCreateLoader returns null, so no loader is created through the loader callbacks.
 */
@SuppressWarnings ("rawtypes")
public class MessagesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, SensorEventListener
{
	// Public and static like most views here. setGroupMenuVisible checks it for null because it
	// stays unset until CreateView runs.
	public static LinearLayout					groupMenuLayout;
	protected static PatchedExpandableListView	groupMembersList;
	protected static TextView					contactNameView;
	protected static TextView					contactNumberView;
	protected static TextView					typingView;
	protected static TextView					sentView;
	protected static ListView					messagesList;
	protected static GridView					stickersGrid;
	protected static EditText					filterEdit;
	protected static Button						clearSearchButton;
	protected static LinearLayout				filterLayout;
	protected static EditTextWithDelete			messageInput;
	protected static EditTextWithDelete			subjectInput;
	protected static LinearLayout				subjectBorderLayout;
	protected static TextView					messagesNumberView;
	protected static TextView					chargeView;
	protected static ImageView					contactImage;
	protected static FrameLayout				backgroundFrame;
	protected static ImageView					backgroundImage;
	protected static Button						showMenuButton;
	protected static Button						showStickersButton;
	protected static Button						stickerStoreButton;
	protected static Button						groupOptionsButton;
	protected static RelativeLayout				backLayout;
	protected static Button						backButton;
	protected static ImageButton				callButton;
	// Set in onCreate to the newest activity. Static helpers such as refreshMessages, setBusy,
	// toggleKeyboard and sendTypingStatusOnce reach the screen through it; some check it for null
	// and others assume it is set.
	public static MessagesActivity				instance;
	protected static TextView					inviteToGroupLabel;
	protected static RelativeLayout				checkContactLayout;
	protected static LinearLayout				sendBarLayout;
	protected static LinearLayout				seenBarLayout;
	protected static ScrollView					sendBarScroll;
	protected static LinearLayout				sendButtonLayout;
	protected static LinearLayout				contactInfoLayout;
	protected static LinearLayout				subjectDividerLayout;
	protected static AbbeyContactFilter			contactFilter;
	protected static EditText					contactFilterEdit;
	protected static LinearLayout				smsLayout;
	protected static CheckBox					sendSmsCheckBox;
	protected static TextView					sendSmsText;
	protected static TextView					smsCountView;
	protected static ImageView					sendPictureView;
	protected static ImageView					sendVideoView;
	protected static TextView					sendAttachmentView;
	protected static LinearLayout				floatingMenuLayout;
	protected static LinearLayout				stickersMenuLayout;
	protected static LinearLayout				stickerTabsLayout;
	protected static LinearLayout				optionCallLayout;
	protected static LinearLayout				optionAddContactLayout;
	protected static LinearLayout				optionLoudspeakerLayout;
	protected static LinearLayout				optionSearchLayout;
	protected static LinearLayout				optionNotificationsLayout;
	protected static Button						menuButton;
	protected static Button						refreshStatusButton;
	protected static TextView					lastSeenView;
	protected static LinearLayout				timedMessageMenu;
	protected static FrameLayout				showTimedMenuFrame;
	protected static FrameLayout				timedOffFrame;
	protected static FrameLayout				timedFrame1;
	protected static FrameLayout				timedFrame2;
	protected static FrameLayout				timedFrame3;
	protected static FrameLayout				timedFrame4;
	protected static FrameLayout				timedFrame5;
	protected static FrameLayout				timedFrame6;
	protected static FrameLayout				timedFrame7;
	protected static Button						showTimedMenuButton;
	protected static Button						timedOffButton;
	protected static Button						timedButton1;
	protected static Button						timedButton2;
	protected static Button						timedButton3;
	protected static Button						timedButton4;
	protected static Button						timedButton5;
	protected static Button						timedButton6;
	protected static Button						timedButton7;
	protected static TextView					timedMessageLabel;
	protected static Button						inviteToGroupButton;
	protected static Button						leaveGroupButton;
	protected static Button						secureButton;
	protected static LinearLayout				optionSetBackgroundLayout;
	protected static LinearLayout				optionRemoveBackgroundLayout;
	protected static LinearLayout				optionDeleteMessagesLayout;
	protected static ImageView					loudspeakerIcon;
	protected static TextView					loudspeakerLabel;
	protected static TextView					notificationsLabel;
	protected static ImageView					notificationsIcon;

	protected static String						textUndelivered;
	protected static String						textUnits;
	protected static String						textPleaseWait;
	protected static String						textMessageOptions;
	protected static String						textDelete;
	protected static String						textDeleteMessages;
	protected static String						textDeleteAllMessages;
	protected static String						textCancel;
	protected static String						textCopy;
	protected static String						textNoReply;
	protected static String						textImage;
	protected static String						textVideo;
	protected static String						errorNotFound;
	protected static String						textTurnLoudspeakerOn;
	protected static String						textTurnLoudspeakerOff;
	protected static String						textEnableNotifications;
	protected static String						textDisableNotifications;
	protected static String						hintSms;
	protected static String						selectPictureTitle;
	protected static String						selectVideoTitle;
	protected static String						selectFileTitle;
	protected static String						screenshotTaken;
	protected static String						hideConversationKeyword;
	protected static String						conversationShow;
	protected static String						conversationHidden;
	protected static String						securityEnabled;
	protected static String						securityDisabled;
	protected static String						secureConversationText;
	protected static String						disableSecurityText;
	protected static String						disableSecurityConfirm;
	protected static String						enterDisablePasswordText;
	protected static String						enterPasswordText;
	// The seven timed-message labels are read in onCreate before setContentView, because
	// CreateView writes them into the timed menu; the other texts are read after CreateView.
	protected static String						textOff;
	protected static String						text15Seconds;
	protected static String						text30Seconds;
	protected static String						text1Minute;
	protected static String						text5Minutes;
	protected static String						text10Minutes;
	protected static String						text30Minutes;
	protected static String						text1Hour;
	protected static String						textForward;
	protected static String						textAddEditContact;
	protected static String						textSendCreditTo;

	// Resolved once in onCreate. showMessageBar, showSmsBar and onActivityResult use them as solid
	// background colours.
	protected static int						colorWhite;
	protected static int						colorLightBlue;
	protected static int						colorLightGrey;
	protected static int						colorSettingHeader;
	protected static int						colorTabConversations;
	protected static int						colorBlack;
	protected static int						colorStatusGreen;
	protected static int						colorStatusGreenDark;
	protected static int						colorStatusGrey;
	protected static int						colorStatusGreyDark;

	// Set in onResume for a direct chat only when neither a profile picture nor a contacts photo
	// is found. It holds the avatar that Session.getAvatarForNumber builds from the name in the
	// header.
	public static Bitmap						contactBitmap;
	// The three avatars are decoded from resources the first time they are needed and then reused
	// by every later onResume.
	protected static Bitmap						groupAvatar;
	protected static Bitmap						appUserAvatar;
	protected static Bitmap						serviceAvatar;
	protected static Drawable					noStickerDrawable;
	protected static Drawable					loudspeakerOnDrawable;
	protected static Drawable					loudspeakerOffDrawable;
	protected static Drawable					notificationOnDrawable;
	protected static Drawable					notificationOffDrawable;
	protected static Drawable					showStickersDrawable;
	protected static Drawable					hideStickersDrawable;
	protected static Drawable					secureSelectedDrawable;
	protected static Drawable					secureUnselectedDrawable;
	protected static Drawable					phoneGoldDrawable;
	protected static Drawable					phoneWhiteDrawable;
	protected static AudioManager				audioManager;

	// Numeric form of a conference contact without its leading 00. Group sends pass it through
	// Long.valueOf, so it must parse as a long whenever isGroupChat is true.
	public static String						groupNumber;
	public static String						groupName;
	// loadConversation replaces it with a new adapter, and reloadConversation swaps only its
	// cursor.
	protected static MessageListAdapter			messageAdapter;
	protected static GroupMembersAdapter		groupMembersAdapter;
	protected static StickerGridAdapter			stickerGridAdapter;
	// Saved from the input field in onPause and put back in onResume, unless it equals the
	// no-reply text that onResume places in the field for no-reply numbers.
	protected static String						draftText;
	// Updated from each composeAndSend result. showInvitePopup shows its SMS button only while
	// this is blank.
	private static String						lastSentText;
	// The cursor under the adapter that loadConversation builds last; onPause closes it.
	protected static Cursor						messagesCursor;
	protected static FileObserver				externalStorageObserver;
	protected static FileObserver				storageObserver;
	protected static SettingsStore				preferenceWriter;
	// Self-destruct time in seconds that every message built afterwards carries. It is set by
	// applyTimedMessage and is 0 when timed messages are off.
	protected static int						selfDestructSeconds;

	protected static LinearLayout				optionTransferLayout;
	protected static LinearLayout				optionSendMyPictureLayout;
	protected static LinearLayout				optionSendGroupPictureLayout;
	protected static LinearLayout				optionGroupOptionsLayout;
	protected static LinearLayout				optionExportLayout;
	protected static ScrollView					messagingOptionsScroll;
	protected static LinearLayout				messagesLayout;

	static final String							logTag							= MessagesActivity.class.getName();
	// Replaced by updateGroupMembers and read by populateGroupMembers when it builds the members
	// adapter.
	protected static List						groupMembers					= new ArrayList<>();
	// Starts true and flips in onPause and onResume. loadConversation marks messages seen only
	// when the load comes from inside the conversation or while this is false.
	public static boolean						paused							= true;
	protected static DatabaseHelper				cachedHelper					= null;
	protected static String						filterText						= "";
	// The caller's requested action for the next onResume. consumePendingAction returns it and
	// resets it to MESSAGE, so each request is run once.
	protected static ActionType				pendingAction					= ActionType.MESSAGE;
	// Context-menu titles. onCreate replaces addToContactsLabel and clearMessagesLabel with
	// localized strings. onContextItemSelected compares titles with == against these same String
	// objects, so a title created from any other String does not match.
	protected static String						callLabel						= "Call";
	protected static String						addToContactsLabel				= "AddtoContacts";
	protected static String						editContactLabel				= "EditContact";
	protected static String						searchLabel						= "Search";
	protected static String						loudspeakerToggleLabel			= "Loudspeaker On/Off";
	protected static String						setBackgroundLabel				= "SetBackground";
	protected static String						clearMessagesLabel				= "ClearMessages";
	public static boolean						isGroupChat						= false;
	// True after creation and after each onPause. The first showMessageBar call that follows
	// clears it without opening the keyboard, so returning to the screen does not pop the keyboard
	// up.
	private static boolean						skipNextFocus					= true;
	// The open conversation's address. Its form changes along the way: setContactUserext formats
	// it, loadConversation rewrites + as 00, and onResume normalizes and formats it again. E-mail
	// addresses are kept as written.
	protected static String						contactUserext					= null;
	// Group row id found by the last conversation load. countUnreadMessages and onPause use it.
	public static long							currentGroupId					= -1L;
	protected static DatabaseHelper				dbHelper						= null;
	protected static SQLiteDatabase				database						= null;
	public static int							lastChatId						= -1;
	public static int							lastStyleId						= -1;
	// The playback currently or last started. cancelVoicemailPlayback and onSensorChanged check
	// isActive on it.
	protected static VoicemailPlaybackTask		voicemailPlayer					= null;
	// Never changed in the shown code, so sendVoicemailOrGroup passes -1 unless another class sets
	// it.
	protected static long						recordingGroupId				= -1L;
	// Set by a long press on the voicemail button; the release that follows finishes the recording.
	protected static boolean					longPressActive					= false;
	// File name that Constants.newVoicemailFileName produced for the last recording started by
	// sendVoicemailOrGroup.
	protected static String						voicemailFilePath				= null;
	protected static boolean					allowRefresh					= true;
	// Whether the conversation is secure. updateSecureUi styles the screen from it; it blocks
	// typing notices and hides the export option.
	protected static boolean					secureMode						= false;
	protected static boolean					typingSent						= false;
	static final Object							lock							= new Object();
	static String								lastScreenshotPath				= "";
	// Pictures/Screenshots below a storage root, joined with the platform separator.
	// setupScreenshotObservers appends it to two different roots.
	protected static final String				screenshotSubPath				= File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots";
	// These handlers run on the main looper, so the messages posted to them touch views safely.
	// filterHandler receives the delayed filter requests, under what 30001, from filterMessages.
	protected static final Handler				filterHandler					= new ConversationListHandler(Looper.getMainLooper());
	public static final Handler					typingHandler					= new ListUpdateHandler(Looper.getMainLooper());
	public static final Handler					seenHandler						= new ConversationTimeHandler(Looper.getMainLooper());
	// Shared static formatters. formatDateTime sets their time zone on every call.
	protected static final SimpleDateFormat		dateTimeFormat					= new SimpleDateFormat("dd/MM H:mm", Locale.getDefault());
	protected static final SimpleDateFormat		timeFormat						= new SimpleDateFormat("H:mm", Locale.getDefault());
	// The text send task built by composeAndSend. StartTaskRunnable, posted on messagesList,
	// starts it once the refreshed list is in place.
	protected static MessageTaskBase			pendingSend						= null;

	{
		// Instance initializer, so every MessagesActivity object sets the inherited activityCode
		// before its constructor body runs.
		activityCode = "B";
	}

	protected ImageButton						optionMessageButton;
	protected ImageButton						optionSmsButton;
	protected ImageButton						optionVoicemailButton;
	protected ImageButton						optionCameraButton;
	protected ImageButton						optionVideoButton;
	protected ImageButton						optionGalleryButton;
	protected ImageButton						optionLocationButton;
	protected ImageButton						optionSendFileButton;
	protected ImageButton						optionVideoGalleryButton;
	// Looked up in onResume. The listener is registered against getDefaultSensor(TYPE_PROXIMITY)
	// directly rather than through this field.
	protected Sensor							proximitySensor;
	protected SensorManager						sensorManager;
	// Read through isMessagingActive and set through setActive; onResume sets it true once it has
	// a contact from the intent.
	private boolean								active							= false;
	protected float								rotationFrom					= 0.0F;
	protected float								rotationTo						= 1800.0F;
	protected long								rotationDuration				= 1000L;
	// Spins 1800 degrees, which is five full turns, about the view's centre in 1000 ms.
	protected RotateAnimation					rotateAnimation					= new RotateAnimation(rotationFrom, rotationTo, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
	protected int								savedScrollIndex				= 0;
	protected int								savedScrollOffset				= 0;
	// Name of the photo that takePhoto asked the camera to write into DCIM. It is kept across
	// recreation through onSaveInstanceState, because the camera result may come back to a new
	// activity object.
	String										savedFileName					= null;
	// Both handlers run on the main looper and hold this activity, so work scheduled off the UI
	// thread, such as the previews started from showImagePreview and showVideoPreview, can return
	// to the views.
	final Handler								mainHandler						= new ImagePreviewHandler(this, Looper.getMainLooper());
	final Handler								secondaryHandler				= new VideoThumbnailHandler(this, Looper.getMainLooper());
	// An empty value means no sticker set is selected yet. addStickerTab then selects the first
	// tab it adds.
	protected String							selectedStickerSetId			= "";
	DialogInterface.OnClickListener				dialogClickListener				= new ClearRecentCallsListener(this);

	// Sends one typing/seen notice to contactUserext as a direct message with seen set to false.
	// instance must already exist; the notice is not stored and the list is not refreshed.
	public static void sendTypingStatusOnce()
	{
		byte messageType = MessageType.TypingOrSeen.getCode();

		String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

		// Built as a DirectMessage even when a group is open, so no group id or name is attached.
		ChatThread chatMessage = new DirectMessage(contactUserext, 1, "", messageType, timestamp, 5, true, "", "", TimeProvider.now(), 0L, false,
				null, selfDestructSeconds);

		// Message id 0 is passed because the notice has no stored row.
		AttachmentSendTask task = new AttachmentSendTask(instance, 0L, chatMessage, chatMessage.getMessageId(), true, 0);

		task.setSeen(false);
		task.send();
	}

	// Styles the send button, secure button and call button from secureMode. FLAG_SECURE is set on
	// the window in secure mode and cleared otherwise; the flag keeps screenshots and non-secure
	// displays from showing the window.
	protected static void updateSecureUi()
	{
		if (secureMode)
		{
			sendButtonLayout.setBackgroundResource(DrawableIds.send_secure);
			secureButton.setBackground(secureSelectedDrawable);
			callButton.setBackground(phoneGoldDrawable);

			if (instance != null)
			{
				try
				{
					instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
				}
				catch (Exception e)
				{
					// The window may already be gone
				}
			}
		}
		else
		{
			sendButtonLayout.setBackgroundResource(DrawableIds.send);
			secureButton.setBackground(secureUnselectedDrawable);
			callButton.setBackground(phoneWhiteDrawable);

			if (instance != null)
			{
				try
				{
					instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
				catch (Exception e)
				{
					// The window may already be gone
				}
			}
		}
	}

	// Re-reads the open conversation into the existing messageAdapter by swapping its cursor,
	// where loadConversation builds a new adapter. It neither resets the unread count nor marks
	// messages seen. It needs messageAdapter from an earlier loadConversation, and any exception
	// is logged and dropped.
	protected static void reloadConversation()
	{
		Cursor cursor = null;

		try
		{
			// The last-seen label and the secure hooks use the address as it stands, before the +
			// rewrite below changes contactUserext.
			String[] address = { contactUserext };

			updateLastSeen(address);
			applySecureState(hasStoredDate(address));
			updateSecureUi();
			dbHelper = DatabaseHelper.getInstance();
			database = dbHelper.getWritableDatabase();
			// Rewrites the shared contactUserext in place, so every later caller sees the 00 form;
			// +12345 becomes 0012345.
			contactUserext = contactUserext.replace("+", "00");
			// Besides the contact's own group row, the query also matches any row whose Number is
			// '00'. Only the first row returned is used.
			cursor = database.rawQuery("SELECT _id FROM Groups WHERE Number=? OR Number='00'", new String[] { contactUserext });
			String from = Session.getContactName(contactUserext);
			if ((cursor != null) && (cursor.moveToFirst()))
			{
				long groupId = cursor.getInt(0);
				// The group's Chats row supplies the name used for conference headers. Without a
				// row the name is empty, and a conference then falls through to the plain number
				// header.
				String queryChats = "SELECT PrettyName FROM Chats WHERE GroupID='" + groupId + "'";
				Cursor chatsCursor = database.rawQuery(queryChats, null);
				String prettyName;
				if ((chatsCursor != null) && (chatsCursor.moveToFirst()))
				{
					prettyName = chatsCursor.getString(0);
				}
				else
				{
					prettyName = "";
				}
				if (chatsCursor != null)
				{
					chatsCursor.close();
				}
				String conversationTitle = contactUserext;
				// The header shows a leading 00 as +, so 0012345 is shown as +12345. Because the
				// string starts with 00, replaceFirst hits that leading pair.
				if ((conversationTitle != null) && (conversationTitle.startsWith("00")))
				{
					conversationTitle = conversationTitle.replaceFirst("00", "+");
				}
				// The header has three layouts. An e-mail address shows only the address and hides
				// the call button and typing view. A conference with a Chats name shows that name,
				// with the call button tied to ConferencingEnabled. Any other conversation shows
				// the number plus the contact name, or a Session display name when no contact name
				// exists.
				if (ViewContactActivity.isValidEmail(contactUserext))
				{
					contactNumberView.setVisibility(View.GONE);
					contactNameView.setVisibility(View.VISIBLE);
					contactNameView.setText(contactUserext);
					callButton.setVisibility(View.GONE);
					typingView.setVisibility(View.GONE);
				}
				else if (PhoneNumbers.isConference(contactUserext) && StringUtils.isNotEmpty(prettyName))
				{
					contactNumberView.setText(conversationTitle);
					contactNumberView.setVisibility(View.GONE);
					contactNameView.setText(prettyName);
					if (SettingsStore.getBoolean(Setting.ConferencingEnabled))
					{
						callButton.setVisibility(View.VISIBLE);
					}
					else
					{
						callButton.setVisibility(View.GONE);
					}
					typingView.setVisibility(View.VISIBLE);
				}
				else
				{
					contactNumberView.setText(conversationTitle);
					if (StringUtils.isNotEmpty(from))
					{
						contactNameView.setText(from);
					}
					else
					{
						contactNameView.setText(Session.getDisplayName(contactUserext, false));
					}
				}

				// No-reply numbers and an empty contact keep whatever the typing view already
				// shows.
				if (StringUtils.isNotEmpty(contactUserext) && !Session.isNoReplyNumber(contactUserext))
				{
					String updateString = Session.getLastSeen(contactUserext);

					// Passing the same string twice means formatDateTime appends no second time.
					// An empty string fails to parse and comes back as it is, but the typing view
					// is then cleared below anyway.
					String decodedString = formatDateTime(updateString, updateString, new Date());

					if (StringUtils.isNotEmpty(updateString))
					{
						typingView.setText(StringResources.lastSeenPrefix + " " + decodedString);
					}
					else
					{
						typingView.setText("");
					}
				}

				// Stored before the message query so that unread counting and onPause work on this
				// group.
				currentGroupId = groupId;

				Session.refreshMessageState();

				// Rows with an empty TTLTimeStamp never expire; others stay while their stored
				// text compares greater than the current time written by DateFormatter, so the
				// expiry test is a string comparison. The filter is bound as a parameter and
				// wrapped in %, so an empty filterText matches every row whose Message is not
				// NULL.
				String query = "SELECT * FROM Messages WHERE GroupID=" + groupId + " AND (TTLTimeStamp='' OR TTLTimeStamp > '"
						+ DateFormatter.format(Calendar.getInstance(TimeZone.getDefault()))
						+ "') AND lower(Message) LIKE lower(?) ORDER BY _id ASC";
				Cursor messageCursor = database.rawQuery(query, new String[] { "%" + filterText + "%" });

				// swapCursor hands back the cursor it replaced, and that cursor is closed here so
				// it does not stay open.
				Cursor oldCursor = messageAdapter.swapCursor(messageCursor);
				if ((oldCursor != null) && (!oldCursor.isClosed()))
				{
					oldCursor.close();
				}
				messageAdapter.notifyDataSetChanged();
				return;
			}

			// Reached when no group row matched. The header still gets a name, and the list loses
			// its adapter so no earlier conversation stays on screen.
			String conversationTitle = contactUserext;
			if ((conversationTitle != null) && (conversationTitle.startsWith("00")))
			{
				conversationTitle.replaceFirst("00", "+");
			}
			if (StringUtils.isNotEmpty(from))
			{
				contactNameView.setText(from);
			}
			else
			{
				contactNameView.setText(Session.getDisplayName(contactUserext, true));
			}
			Session.logError(logTag, "GroupID not found");

			messagesList.setAdapter(null);
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Messages Table error!", e);
		}
		finally
		{
			if ((cursor != null) && (!cursor.isClosed()))
			{
				cursor.close();
			}
		}
	}

	// Acts only while the contact filter is showing. With an empty filter it focuses the filter
	// field so a contact can be picked; once text has been entered it hides the filter and shows
	// the contact info bar.
	protected static void hideContactFilterIfEmpty()
	{
		if (contactFilter.getVisibility() != View.GONE)
		{
			if (StringUtils.isEmpty(contactFilterEdit.getText().toString()))
			{
				contactFilterEdit.requestFocus();
			}
			else
			{
				contactFilter.setVisibility(View.GONE);
				contactInfoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	// Builds, stores and sends the message typed in the send bar, and returns the text that
	// sendMessage keeps as lastSentText. Empty input sends nothing and returns "". Text beginning
	// with "//" sends nothing, leaves the fields as they are and hands back the previous text
	// unchanged. The task is kept in pendingSend and started by StartTaskRunnable.
	protected static String composeAndSend()
	{
		boolean smsMode = false;

		String text = messageInput.getText().toString();
		String subject = subjectInput.getText().toString();

		// A leading // sends nothing and returns lastSentText, which sendMessage then stores again
		// unchanged; before the first send that value is null.
		if (text.startsWith("//"))
		{
			text = lastSentText;
		}
		else if (StringUtils.isEmpty(text))
		{
			text = "";
		}
		else
		{
			// Text messages take their timestamp in UTC.
			String timestamp = DateFormatter.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

			// sendType 1 marks an app message and becomes 3 when the SMS checkbox is ticked in a
			// direct chat.
			int sendType = 1;

			byte messageType = MessageType.Text.getCode();

			if (isGroupChat)
			{
				// Group messages read the body straight from messageInput, which still holds the
				// text at this point. They ignore the SMS checkbox and the subject.
				PhoneNumbers chatMessage = new PhoneNumbers(contactUserext, 1, messageInput.getText().toString(), messageType, timestamp, 5, true,
						"", "", TimeProvider.now(), 0L, false, null, selfDestructSeconds);

				// Stored before sending, so the refreshed list can show the message at once; the
				// new row id goes to the send task.
				long messageId = Session.saveGroupMessage(chatMessage, groupName, secureMode);

				refreshConversation();

				EmailSendTask emailTask = new EmailSendTask(instance, messagesList, messageId, chatMessage.getNumber(),
						chatMessage.getBody(), messageType, "", chatMessage.getMessageId(), secureMode, selfDestructSeconds);

				// groupNumber must be numeric here, as onResume sets it for conferences. A
				// non-numeric value throws NumberFormatException, which sendMessage logs; the
				// message row has already been saved by then.
				emailTask.setGroupId(Long.valueOf(groupNumber).longValue());
				emailTask.setGroupName(groupName);

				pendingSend = emailTask;
			}
			else
			{
				if (sendSmsCheckBox.isChecked())
				{
					smsMode = true;
					sendType = 3;
					messageType = MessageType.Sms.getCode();
				}

				// An e-mail contact switches the type to EmailTo. This test comes after the SMS
				// one, so it replaces the SMS type.
				if (ViewContactActivity.isValidEmail(contactUserext))
				{
					messageType = MessageType.EmailTo.getCode();
				}

				if (SettingsStore.getBoolean(Setting.VirtualSIM))
				{
					// SMS is not sent to numbers banned for the virtual SIM
					try
					{
						// getUserext returns the open contact, so the ban check uses the
						// recipient's number. An e-mail address fails to parse and is only logged,
						// leaving the SMS choice as it was.
						long number = Long.valueOf(Session.toUserextNumber(getUserext()));
						// The account's number ranges that SMS may not be sent to (rateType).
						boolean isBanned = CallRouter.chargeCalculator.rateType.contains(number);

						if (sendSmsCheckBox.isChecked() && isBanned)
						{
							smsMode = false;
							sendType = 1;
							messageType = MessageType.Text.getCode();
							// showMessageBar(true) also unticks the SMS checkbox and hides the
							// part counter, so the screen shows that the text went as an app
							// message.
							showMessageBar(true);
						}
					}
					catch (NumberFormatException e)
					{
						Session.logError(logTag, "Messaging userext wasn't a number when checking bannedSMSNumbers", e);
					}
				}

				// Direct messages carry the subject, which the e-mail path below passes on.
				ChatThread chatMessage = new DirectMessage(contactUserext, sendType, text, messageType, timestamp, 5, true, subject, "",
						TimeProvider.now(), 0L, false, null, selfDestructSeconds);

				long messageId = Session.saveMessage(chatMessage, secureMode);

				refreshConversation();

				if (smsMode)
				{
					// Counted before clearInputFields empties the field below, so the part count
					// matches the text being sent.
					int smsCount = countSmsParts(messageInput.getText().toString());

					pendingSend = new SmsSendTask(instance, messagesList, messageId, chatMessage.getNumber(), chatMessage.getBody(), "",
							smsCount);
				}
				else
				{
					EmailSendTask emailTask = new EmailSendTask(instance, messagesList, messageId, chatMessage.getNumber(), text,
							messageType, "", chatMessage.getMessageId(), secureMode, selfDestructSeconds);

					if (ViewContactActivity.isValidEmail(contactUserext))
					{
						emailTask.setEmailSubject(subject);
						emailTask.setEmailTo(contactUserext);
					}

					pendingSend = emailTask;
				}
			}

			// Posted, so the send starts after the current UI work, once the refreshed adapter is
			// in place.
			messagesList.post(new StartTaskRunnable());

			// Fields are cleared only after a send was queued; the // and empty branches leave
			// them as they are.
			clearInputFields();
		}

		return text;
	}

	// Stores an outgoing voicemail row whose data field is the file path, and returns the id that
	// Session.saveMessage gives back. Groups build a PhoneNumbers message but still go through
	// saveMessage rather than saveGroupMessage. Session.updateVoicemailGroup(groupId) runs before
	// the row is saved.
	protected static long addSentVoicemail(long groupId, String filePath)
	{
		String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

		byte messageType = MessageType.VoiceMail.getCode();

		DirectMessage chatMessage = isGroupChat
				? new PhoneNumbers(contactUserext, 1, "", messageType, timestamp, 5, false, filePath, "", TimeProvider.now(), 0L, false, null,
						selfDestructSeconds)
				: new DirectMessage(contactUserext, 1, "", messageType, timestamp, 5, true, filePath, "", TimeProvider.now(), 0L, false, null,
						selfDestructSeconds);

		Session.updateVoicemailGroup(groupId);

		return Session.saveMessage(chatMessage, secureMode);
	}

	// Reads the decimal digits of timestamp as yyMMddHHmmss, rebuilds them as 20yy-MM-dd HH-mm-ss
	// and formats the result through formatDateTime, which also stores the parsed time in result.
	// The value must print with at least 12 digits, or substring throws
	// StringIndexOutOfBoundsException. A month field of 00 makes the month-name lookup throw
	// ArrayIndexOutOfBoundsException.
	public static String formatTimestamp(long timestamp, Date result)
	{
		String timeString = String.valueOf(timestamp);

		String hours = timeString.substring(6, 8);
		String minutes = timeString.substring(8, 10);
		String seconds = timeString.substring(10, 12);
		String month = timeString.substring(2, 4);
		String day = timeString.substring(4, 6);
		String year = timeString.substring(0, 2);
		String monthName = new DateFormatSymbols().getMonths()[Integer.valueOf(month).intValue() - 1];
		if (monthName.length() > 3)
		{
			monthName.substring(0, 3);
		}
		// The rebuilt string is passed as both dates, so no bracketed second time is appended.
		String date = "20" + year + "-" + month + "-" + day + " " + hours + "-" + minutes + "-" + seconds;
		return formatDateTime(date, date, result);
	}

	// Looks the number up among phone contacts and, failing that, among e-mail contacts. It
	// returns the matching contact's _ID as text, or "-1" when neither lookup matches. A leading
	// 00 becomes + first, so 0012345 is searched as +12345. Each cursor is closed in its finally
	// block, even when reading it throws.
	public static String lookupContactId(Context activity, String number)
	{
		if (number.startsWith("00"))
		{
			number = number.replaceFirst("00", "+");
		}

		int contactId;

		Cursor phoneCursor = activity.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID }, null, null, null);
		try
		{
			if ((phoneCursor != null) && (phoneCursor.moveToFirst()))
			{
				// getColumnIndexOrThrow throws IllegalArgumentException when the column is
				// missing; that passes through finally and out to the caller.
				contactId = phoneCursor.getInt(phoneCursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
			}
			else
			{
				contactId = -1;
			}
		}
		finally
		{
			if ((phoneCursor != null) && (!phoneCursor.isClosed()))
			{
				phoneCursor.close();
			}
		}

		if (contactId == -1)
		{
			// Not a phone number, so look for an e-mail contact
			Cursor emailCursor = activity.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.Data._ID }, null, null, null);
			try
			{
				if ((emailCursor != null) && (emailCursor.moveToFirst()))
				{
					contactId = emailCursor.getInt(emailCursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
				}
				else
				{
					contactId = -1;
				}
			}
			finally
			{
				if ((emailCursor != null) && (!emailCursor.isClosed()))
				{
					emailCursor.close();
				}
			}
		}

		return "" + contactId;
	}

	// Parses date with the pattern yyyy-MM-dd HH-mm-ss after turning colons into dashes, so
	// 12:30:45 and 12-30-45 both parse. It writes the parsed time into result and formats it with
	// DateUtils: time only for today, abbreviated date and time otherwise. Any failure returns
	// date as it stood after the colon replacement and logs Bad Date; when date itself fails to
	// parse, result is left untouched.
	public static String formatDateTime(String date, String date2, Date result)
	{
		TimeZone tz = TimeZone.getDefault();
		// Sets the default zone on the shared static formatters; the parsing below builds a fresh
		// SimpleDateFormat on each call.
		timeFormat.setTimeZone(tz);
		dateTimeFormat.setTimeZone(tz);

		String dataOut;
		try
		{
			date = date.replace(":", "-");
			Date d0 = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).parse(date);
			result.setTime(d0.getTime());
			long when = d0.getTime();

			int flags;
			// isSameDay compares with the current local day, so a time from yesterday shows its
			// date as well as its time.
			if (!isSameDay(d0))
			{
				flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
			}
			else
			{
				flags = DateUtils.FORMAT_SHOW_TIME;
			}

			String secondTime = "";
			if (StringUtils.isNotEmpty(date2))
			{
				String second = date2.replace(":", "-");
				Date d2 = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).parse(second);
				long when2 = d2.getTime();

				// The second time is shown only when it lies more than a minute before the first,
				// counted in whole seconds. With a first time of 10-05-00 and a second of 10-03-30
				// the gap is 90 s and the second time is appended; equal strings append nothing.
				if (isOverMinuteApart(d0, d2))
				{
					secondTime = " (" + DateUtils.formatDateTime(instance, when2 + TimeZone.getDefault().getOffset(when2), flags) + " )";
				}
			}

			// The zone offset at that instant is added before formatting, so the shown time moves
			// by the offset; under UTC+1 a parsed 09:00 is shown as 10:00. The same shift is
			// applied to the bracketed second time.
			dataOut = DateUtils.formatDateTime(instance, when + TimeZone.getDefault().getOffset(when), flags) + secondTime;
		}
		catch (Exception e)
		{
			dataOut = date;
			Session.logError(logTag, "Bad Date");
		}

		return dataOut;
	}

	// Throws NullPointerException if no activity has been created yet, since instance is then
	// null.
	public static void finishActivity()
	{
		instance.finish();
	}

	public static void setContactImage(Bitmap image)
	{
		contactImage.setImageBitmap(image);
	}

	// Works as a toggle. If a voicemail is already playing, this call only stops it and refreshes
	// the list. Otherwise it starts a VoicemailPlaybackTask with the current speakerphone state,
	// and a null activity does nothing. Errors are logged and shown as a toast.
	public static void playVoicemail(MessagesActivity activity, int length, int id, boolean isPlaying, int icon, String filePath)
	{
		try
		{
			if (cancelVoicemailPlayback())
			{
				refreshConversation();
			}
			else if (activity != null)
			{
				boolean loudspeakerOn = audioManager.isSpeakerphoneOn();
				voicemailPlayer = new VoicemailPlaybackTask(activity, length, id, isPlaying, icon, filePath, loudspeakerOn);
				voicemailPlayer.executeTask(new VoicemailPlayParams[0]);
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "PlayVoicemail Exception", e);
			MainActivity.showToastError(activity, StringResources.errorPlayVoicemail);
		}
	}

	public static void setPendingAction(ActionType action)
	{
		pendingAction = action;
	}

	// Null is refused with IllegalArgumentException, which onResume catches. An empty value or
	// "00" clears the contact to "". A single leading # becomes +, so #12345 is handled as +12345,
	// while ##5 keeps both marks. E-mail addresses are stored as written, and anything else goes
	// through Session.formatNumber.
	public static void setContactUserext(String userext)
	{
		if (userext == null)
		{
			throw new IllegalArgumentException("Userext cannot be null.");
		}

		if (!StringUtils.isEmpty(userext) && !userext.equals("00"))
		{
			if ((userext.startsWith("#")) && (!userext.startsWith("##")))
			{
				userext = userext.replaceFirst("#", "+");
			}

			// E-mail addresses are used as they are, phone numbers are formatted
			contactUserext = !ViewContactActivity.isValidEmail(userext) ? Session.formatNumber(userext, false) : userext;
		}
		else
		{
			contactUserext = "";
		}
	}

	// Opens the system add-contact screen with the number filled in, adding + unless it already
	// starts with + or 00, so 12345 becomes +12345. Session.addingContact is set and monitoring
	// suspended first, whether or not an app can handle the intent. The result comes back under
	// Session.requestCodeAddContact.
	public static void insertContact(String userext, Activity callingActivity)
	{
		Session.addingContact = true;
		Session.suspendMonitoring();

		String number = !userext.startsWith("+") && !userext.startsWith("00") ? "+" + userext : userext;

		Intent intent = new Intent(Intent.ACTION_INSERT);

		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		if (MainActivity.canResolve(intent))
		{
			callingActivity.startActivityForResult(intent, Session.requestCodeAddContact);
		}
	}

	// Rebuilds the conversation from the database. It refreshes last-seen, secure state and the
	// header, then queries the group's unexpired messages that contain filter and installs a new
	// MessageListAdapter over them. Updating_From_Within_Conversation clears the unread count and
	// marks the messages seen; other modes mark them seen only while the screen is not paused. The
	// header and query steps match reloadConversation.
	public static void loadConversation(String filter, UpdateSource updateMode)
	{
		Cursor cursor = null;
		try
		{
			String[] address = { contactUserext };

			// secureMode is re-read from storage on each load, so a change made elsewhere shows up
			// here.
			secureMode = Session.isConversationPrivate(contactUserext);

			updateLastSeen(address);
			applySecureState(hasStoredDate(address));
			updateSecureUi();

			dbHelper = DatabaseHelper.getInstance();
			database = dbHelper.getWritableDatabase();
			contactUserext = contactUserext.replace("+", "00");
			cursor = database.rawQuery("SELECT _id FROM Groups WHERE Number=? OR Number='00'", new String[] { contactUserext });
			String names = Session.getContactName(contactUserext);

			if ((cursor != null) && (cursor.moveToFirst()))
			{
				long groupId = cursor.getInt(0);
				String queryChats = "SELECT PrettyName FROM Chats WHERE GroupID='" + groupId + "'";
				Cursor chatsCursor = database.rawQuery(queryChats, null);
				String prettyName;
				if ((chatsCursor != null) && (chatsCursor.moveToFirst()))
				{
					prettyName = chatsCursor.getString(0);
				}
				else
				{
					prettyName = "";
				}
				if (chatsCursor != null)
				{
					chatsCursor.close();
				}
				String conversationTitle = contactUserext;
				if ((conversationTitle != null) && (conversationTitle.startsWith("00")))
				{
					conversationTitle = conversationTitle.replaceFirst("00", "+");
				}
				if (ViewContactActivity.isValidEmail(contactUserext))
				{
					contactNumberView.setVisibility(View.GONE);
					contactNameView.setVisibility(View.VISIBLE);
					contactNameView.setText(contactUserext);
					callButton.setVisibility(View.GONE);
					typingView.setVisibility(View.GONE);
				}
				else if (PhoneNumbers.isConference(contactUserext) && StringUtils.isNotEmpty(prettyName))
				{
					contactNumberView.setText(conversationTitle);
					contactNumberView.setVisibility(View.GONE);
					contactNameView.setText(prettyName);

					if (SettingsStore.getBoolean(Setting.ConferencingEnabled))
					{
						callButton.setVisibility(View.VISIBLE);
					}
					else
					{
						callButton.setVisibility(View.GONE);
					}
					typingView.setVisibility(View.VISIBLE);
				}
				else
				{
					contactNumberView.setText(conversationTitle);
					if (StringUtils.isNotEmpty(names))
					{
						contactNameView.setText(names);
					}
					else
					{
						contactNameView.setText(Session.getDisplayName(contactUserext, false));
					}
				}

				if (StringUtils.isNotEmpty(contactUserext) && !Session.isNoReplyNumber(contactUserext))
				{
					String updateString = Session.getLastSeen(contactUserext);

					String decodedString = formatDateTime(updateString, updateString, new Date());

					if (StringUtils.isNotEmpty(updateString))
					{
						typingView.setText(StringResources.lastSeenPrefix + " " + decodedString);
					}
					else
					{
						typingView.setText("");
					}
				}

				currentGroupId = groupId;
				// Only a load from inside the conversation resets the group's unread count to 0.
				if (updateMode == UpdateSource.Updating_From_Within_Conversation)
				{
					Session.setUnreadCount(currentGroupId, 0);
				}

				String currentDate = DateFormatter.format(Calendar.getInstance(TimeZone.getDefault()));

				// currentDate is both the seen time written here and the cut-off for expired
				// messages in the query below.
				if ((updateMode == UpdateSource.Updating_From_Within_Conversation) || (!paused))
				{
					Session.markMessagesSeen(groupId, currentDate);
				}

				Session.refreshMessageState();

				String query = "SELECT * FROM Messages WHERE GroupID=" + groupId + " AND (TTLTimeStamp='' OR TTLTimeStamp > '" + currentDate
						+ "') AND lower(Message) LIKE lower(?) ORDER BY _id ASC";
				// The cursor is kept in messagesCursor, which onPause closes.
				messagesCursor = database.rawQuery(query, new String[] { "%" + filter + "%" });

				messageAdapter = new MessageListAdapter(instance, messagesCursor);

				messagesList.setAdapter(messageAdapter);
				return;
			}

			String conversationTitle = contactUserext;
			if ((conversationTitle != null) && (conversationTitle.startsWith("00")))
			{
				conversationTitle.replaceFirst("00", "+");
			}
			if (StringUtils.isNotEmpty(names))
			{
				contactNameView.setText(names);
			}
			else
			{
				contactNameView.setText(Session.getDisplayName(contactUserext, true));
			}
			Session.logError(logTag, "GroupID not found");

			messagesList.setAdapter(null);
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Messages Table error!", e);
		}
		finally
		{
			if ((cursor != null) && (!cursor.isClosed()))
			{
				cursor.close();
			}
		}
	}

	// Accepts the list when 00 plus number equals the open contact, so 12345 matches 0012345, or
	// whenever a group name is set. The refresh is posted to the UI thread, so background callers
	// may use it, but instance must exist.
	public static void updateGroupMembers(String number, List members)
	{
		if ((("00" + number).equalsIgnoreCase(contactUserext)) || StringUtils.isNotEmpty(groupName))
		{
			groupMembers = members;
			instance.runOnUiThread(new RefreshMessagesRunnable());
		}
	}

	// True when the native heap in use, plus size, plus a reserve stays under the VM's maxMemory.
	// The reserve is the larger of 4 MiB (4,194,304 bytes) and a tenth of maxMemory. With
	// maxMemory at 64 MiB the reserve is 6.4 MiB, so a 10 MiB file passes with 40 MiB in use (56.4
	// < 64) but fails with 50 MiB in use (66.4 > 64).
	public static boolean hasMemoryFor(long size)
	{
		return Debug.getNativeHeapAllocatedSize() + size
				+ (long) Math.max(4.194304E06, Runtime.getRuntime().maxMemory() * 0.1)
				< Runtime.getRuntime().maxMemory();
	}

	// Shows a dialog that cannot be cancelled, with the number (its first 00 shown as +) and the
	// invite text. It returns false without showing anything when activity is null. The invite
	// button is hidden when InvitesAllowed is off. The SMS button is made visible only while the
	// last sent text is blank; otherwise it keeps its layout visibility.
	public static boolean showInvitePopup(MessagesActivity activity, long groupId, String number, String smsNumber, long messageId)
	{
		boolean shown;

		if (activity == null)
		{
			shown = false;
		}
		else
		{
			View view = LayoutInflater.from(activity).inflate(LayoutResources.popup_invite, null, false);
			Dialog dialog = new Dialog(activity);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.setTitle(StringResources.inviteTitle);
			TextView numberView = (TextView) view.findViewById(ViewIds.textViewNumber);
			TextView messageView = (TextView) view.findViewById(ViewIds.textViewMessage);
			Button sendButton = (Button) view.findViewById(ViewIds.buttonSendSMS);
			Button inviteButton = (Button) view.findViewById(ViewIds.buttonInvite);

			if (!SettingsStore.getBoolean(Setting.InvitesAllowed))
			{
				inviteButton.setVisibility(View.GONE);
			}

			numberView.setText(number.replaceFirst("00", "+"));
			messageView.setText(StringResources.inviteMessage);

			inviteButton.setOnClickListener(new MemberGetRequestClickListener(activity, number, groupId, dialog));
			sendButton.setOnClickListener(new SelectContactClickListener(activity, smsNumber, groupId, dialog));

			if (StringUtils.isBlank(activity.getLastSentText()))
			{
				sendButton.setVisibility(View.VISIBLE);
			}

			dialog.show();
			shown = true;
		}

		return shown;
	}

	// Same era, year and day of year as the current moment, both in the default zone.
	public static boolean isSameDay(Date showDate)
	{
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(showDate);
		Calendar cal2 = Calendar.getInstance();

		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)) && (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
				&& (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	// True only when d1 is more than 60 seconds after d2. The gap is cut to whole seconds, so
	// 60,999 ms counts as 60 and returns false. A d1 earlier than d2 gives a negative gap and also
	// returns false.
	protected static boolean isOverMinuteApart(Date d1, Date d2)
	{
		long diff = d1.getTime() - d2.getTime();

		return TimeUnit.MILLISECONDS.toSeconds(diff) > 60L;
	}

	// True only when a last-seen entry exists for the addresses and its index is 1. The result
	// drives applySecureState.
	protected static boolean hasStoredDate(String[] addresses)
	{
		CalendarEntry lastSeen = Session.getFirstLastSeen(addresses);
		return (lastSeen != null) && (lastSeen.getIndex() == 1);
	}

	public static void clearInputFields()
	{
		messageInput.setText("");
		subjectInput.setText("");
	}

	// When the contact is exactly "00", it focuses the contact filter field and returns true;
	// callers take true as "pick a contact first" and stop. Any other contact, or null, returns
	// false.
	protected static boolean focusFilterIfEmptyContact()
	{
		boolean focused = true;

		if (contactUserext != null && contactUserext.equalsIgnoreCase("00"))
		{
			if (contactFilterEdit != null)
			{
				contactFilterEdit.setFocusableInTouchMode(true);
				contactFilterEdit.requestFocus();
			}
		}
		else
		{
			focused = false;
		}

		return focused;
	}

	// Posts the reload to the UI thread, so background code may call it; it does nothing before
	// the first activity exists.
	public static void refreshMessages()
	{
		if (instance != null)
		{
			instance.runOnUiThread(new ReloadRunnable());
		}
	}

	// Does nothing until CreateView has bound the header. The load runs as
	// Updating_From_Conversation_List, so the unread count is not reset. Exceptions are logged
	// rather than thrown.
	public static void refreshConversation()
	{
		try
		{
			if (contactNameView != null)
			{
				loadConversation(filterText, UpdateSource.Updating_From_Conversation_List);
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Exception updating screen", e);
		}
	}

	// Returns true only when it stopped an active playback. Send and record paths use that result
	// to turn the tap into "stop playback" and do nothing else.
	public static boolean cancelVoicemailPlayback()
	{
		boolean playbackCancelled;

		if ((voicemailPlayer != null) && (voicemailPlayer.isActive()))
		{
			voicemailPlayer.cancel();
			playbackCancelled = true;
		}
		else
		{
			playbackCancelled = false;
		}

		return playbackCancelled;
	}

	protected static void startSecureConversationHook()
	{
	}

	protected static void stopSecureConversationHook()
	{
	}

	// Spins the refresh-status button once (rotateAnimation) when a server request starts, so the
	// open conversation shows network activity; the spin ends by itself. Any thread may call it.
	public static void setBusy(boolean busy)
	{
		if (busy && (instance != null) && (refreshStatusButton != null))
		{
			refreshStatusButton.post(new StatusSpinRunnable(instance));
		}
	}

	// False before any activity exists.
	public static boolean isMessagingActive()
	{
		return instance == null ? false : instance.active;
	}

	// 15 gives "15 secs"; 0 or a negative value gives "".
	protected static String formatSecondsLabel(int value)
	{
		return value > 0 ? value + " secs" : "";
	}

	// Blocks the calling thread for one second, then reads the voicemail's URI and message id for
	// groupId and sends it as an OUTBOUND entry. An interrupted sleep is logged and the send goes
	// ahead.
	public static void recordVoicemail(long groupId)
	{
		try
		{
			Thread.sleep(1000L);
		}
		catch (InterruptedException e)
		{
			Session.logError(logTag, "Sleep error", e);
		}

		String voicemailUri = Session.getVoicemailUri(groupId);

		// The group id is cast to int for this lookup.
		long messageId = Session.getVoicemailMessageId((int) groupId);

		sendVoicemail(groupId, voicemailUri, new VoicemailEntry(voicemailUri, VoicemailAction.OUTBOUND), messageId);
	}

	// Returns without sending when a playback was running (it is stopped) or when no contact is
	// chosen. For OUTBOUND entries it stores the sent voicemail row first and takes the recipient
	// from the renamed entry, whose file name carries the contact. Exceptions are logged.
	static void sendVoicemail(long groupId, String voicemailUri, VoicemailEntry entry, long messageId)
	{
		try
		{
			if (cancelVoicemailPlayback())
			{
				refreshConversation();
			}
			else if (!focusFilterIfEmptyContact())
			{
				String sourceFile = entry.getFileName();
				new File(sourceFile);

				if (entry.getAction() == VoicemailAction.OUTBOUND)
				{
					// Put the contact into the file name in place of the placeholder
					String renamedUri = voicemailUri.replace("_00_", "_" + Session.toUserextNumber(contactUserext) + "_");
					VoicemailEntry renamedEntry = new VoicemailEntry(renamedUri, entry.getAction());
					groupId = addSentVoicemail(groupId, sourceFile);
					entry = renamedEntry;
				}

				// The upload path joins the voicemail directory with the original entry's file
				// name, which was read before any renaming.
				String path = Constants.getVoicemailDirectory() + sourceFile;

				// Group voicemails need a numeric groupNumber, for the same reason as group text
				// sends.
				if (isGroupChat)
				{
					DataUploadTask task = new AttachmentSendTask(instance, messagesList, groupId, entry.getRecipientNumber(),
							StringResources.voicemailText, MessageType.VoiceMail.getCode(), path, "", messageId, secureMode, selfDestructSeconds);

					task.setGroupId(Long.valueOf(groupNumber).longValue());
					task.setGroupName(groupName);
					task.send();
				}
				else
				{
					new AttachmentSendTask(instance, messagesList, groupId, entry.getRecipientNumber(), StringResources.voicemailText,
							MessageType.VoiceMail.getCode(), path, "", messageId, secureMode, selfDestructSeconds).send();
				}

				// Runs after the upload was started, so an entered contact filter gives way to the
				// contact info bar.
				hideContactFilterIfEmpty();
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "SendVoicemail", e);
		}
	}

	// Round-trips the stored date through text and DateFormatter.formatDisplayDate. If parsing
	// fails, the label keeps its previous text; if no date is stored, the label shows the unknown
	// text.
	protected static void updateLastSeen(String[] addresses)
	{
		CalendarEntry lastSeen = Session.getFirstLastSeen(addresses);

		if (lastSeen != null)
		{
			String dateString = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(lastSeen.getCalendar().getTime());

			String parsedDate;

			try
			{
				parsedDate = DateFormatter.formatDisplayDate(dateString);
			}
			catch (ParseException e)
			{
				Session.logError(logTag, "Stored date was invalid", e);
				return;
			}

			setLastSeenText(parsedDate);
		}
		else
		{
			setLastSeenText(StringResources.lastSeenUnknown);
		}
	}

	// False while the view is unbound or the field is empty.
	public static boolean hasInputText()
	{
		return (messageInput != null) && (messageInput.getText() != null) && StringUtils.isNotEmpty(messageInput.getText().toString());
	}

	public static void setGroupMenuVisible(boolean show)
	{
		if (groupMenuLayout != null)
		{
			if (show)
			{
				groupMenuLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				groupMenuLayout.setVisibility(View.GONE);
			}
		}
	}

	// A SHOW_FORCED toggle opens the keyboard when it is hidden and closes it when it is shown;
	// the options panel is closed either way. instance must exist.
	protected static void toggleKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.toggleSoftInputFromWindow(messageInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		hideMessagingOptions();
	}

	// Follows the contact's group id to Chats.StyleID and then to Style.ConversationBackground. It
	// returns that path, or null when either row is missing or the query fails; Chats is matched
	// on its _id.
	public static String getBackgroundPath(String userext)
	{
		String backgroundPath = null;

		long groupId = Session.getGroupId(userext);

		Cursor cursor = null;
		try
		{
			dbHelper = DatabaseHelper.getInstance();
			database = dbHelper.getWritableDatabase();
			Session.normalizePhoneNumber(userext);
			String query = "SELECT Chats.StyleID FROM Chats WHERE Chats._id=" + groupId;
			cursor = database.rawQuery(query, null);

			if ((cursor == null) || (!cursor.moveToFirst()))
			{
				Session.logError(logTag, "This conversation has no style.");
			}
			else
			{
				String styleQuery = "SELECT Style.ConversationBackground FROM Style WHERE Style._id=" + cursor.getInt(0);
				Cursor styleCursor = database.rawQuery(styleQuery, null);

				if ((styleCursor != null) && (styleCursor.moveToFirst()))
				{
					backgroundPath = styleCursor.getString(0);
				}

				if (styleCursor != null)
				{
					styleCursor.close();
				}
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Messages Table error!", e);
		}
		finally
		{
			if ((cursor != null) && (!cursor.isClosed()))
			{
				cursor.close();
			}
		}

		return backgroundPath;
	}

	// Switches the send bar into message mode: white bar, transparent fields, message and subject
	// hints, SMS unticked and the part counter hidden. With focus set, and no skipped first call,
	// it opens the keyboard and focuses the field unless the field already has focus.
	protected static void showMessageBar(boolean focus)
	{
		sendBarLayout.setVisibility(View.VISIBLE);
		subjectDividerLayout.setVisibility(View.VISIBLE);
		sendBarLayout.setBackgroundColor(colorWhite);
		messageInput.setBackgroundColor(0);
		messageInput.setHint(StringResourceIds.Text_Hint_Message);
		subjectInput.setBackgroundColor(0);
		subjectInput.setHint(StringResourceIds.Text_Hint_Subject);
		sendSmsCheckBox.setChecked(false);
		smsCountView.setVisibility(View.GONE);
		// The first call after creation or onPause only clears skipNextFocus. So onResume showing
		// the bar does not open the keyboard, while a later call with focus does.
		if ((!skipNextFocus) && (focus) && (!messageInput.hasFocus()))
		{
			toggleKeyboard();
			messageInput.requestFocus();
		}
		else if (skipNextFocus)
		{
			skipNextFocus = false;
		}
	}

	// Reads Chats.UseSMS for the contact's group as a boolean. Returns false when the row is
	// missing or the query fails. The return inside try still runs the finally block, so the
	// cursor is closed on every path.
	public static boolean isSmsEnabled(String userext)
	{
		Cursor cursor = null;
		boolean enabled = false;

		long groupId = Session.getGroupId(userext);

		try
		{
			dbHelper = DatabaseHelper.getInstance();
			database = dbHelper.getWritableDatabase();

			Session.normalizePhoneNumber(userext);

			String query = "SELECT Chats.UseSMS FROM Chats WHERE Chats._id=" + groupId;
			cursor = database.rawQuery(query, null);

			if ((cursor != null) && (cursor.moveToFirst()))
			{
				return DateFormatter.toBoolean(cursor.getInt(0));
			}

			Session.logError(logTag, "GroupID not found");
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Messages Table error!", e);
			return enabled;
		}
		finally
		{
			if ((cursor != null) && (!cursor.isClosed()))
			{
				cursor.close();
			}
		}

		return enabled;
	}

	// Uses the platform splitter. A 200-character plain GSM text exceeds one 160-character part
	// and splits into two 153-character parts, giving 2.
	protected static int countSmsParts(String text)
	{
		return SmsManager.getDefault().divideMessage(text).size();
	}

	public static String getUserext()
	{
		return contactUserext;
	}

	// Reading the action also resets it to MESSAGE, so a second call returns MESSAGE.
	public static ActionType consumePendingAction()
	{
		ActionType action = pendingAction;
		pendingAction = ActionType.MESSAGE;

		return action;
	}

	protected static void setLastSeenText(String text)
	{
		lastSeenView.setText(text);
	}

	// Builds a fresh adapter over the shared groupMembers list on each call. Errors are logged
	// rather than thrown.
	protected static void populateGroupMembers()
	{
		try
		{
			groupMembersAdapter = new GroupMembersAdapter(instance, groupMembers);

			groupMembersList.setAdapter(groupMembersAdapter);

			groupMembersList.setOnGroupExpandListener(new SingleGroupExpandListener());

			if (groupMembersAdapter != null)
			{
				groupMembersAdapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Exception showing group members", e);
		}
	}

	@SuppressLint ("NewApi")
	protected static void updateLoudspeakerIcon(boolean loudspeakerOn)
	{
		if (loudspeakerOn)
		{
			loudspeakerLabel.setText(textTurnLoudspeakerOff);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				loudspeakerIcon.setBackground(loudspeakerOnDrawable);
			}
			else
			{
				loudspeakerIcon.setBackgroundDrawable(loudspeakerOnDrawable);
			}
		}
		else
		{
			loudspeakerLabel.setText(textTurnLoudspeakerOn);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				loudspeakerIcon.setBackground(loudspeakerOffDrawable);
			}
			else
			{
				loudspeakerIcon.setBackgroundDrawable(loudspeakerOffDrawable);
			}
		}
	}

	@SuppressLint ("NewApi")
	protected static void updateNotificationIcon(boolean enabled)
	{
		if (enabled)
		{
			notificationsLabel.setText(textDisableNotifications);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				notificationsIcon.setBackgroundResource(0);
				notificationsIcon.setBackground(notificationOnDrawable);
			}
			else
			{
				notificationsIcon.setBackgroundResource(0);
				notificationsIcon.setBackgroundDrawable(notificationOnDrawable);
			}
		}
		else
		{
			notificationsLabel.setText(textEnableNotifications);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				notificationsIcon.setBackgroundResource(0);
				notificationsIcon.setBackground(notificationOffDrawable);
			}
			else
			{
				notificationsIcon.setBackgroundResource(0);
				notificationsIcon.setBackgroundDrawable(notificationOffDrawable);
			}
		}
	}

	// When the CountryCode setting is 0, it prompts for one, remembers number as the last dialled
	// number and returns true; callers stop on true.
	private boolean requireCountryCode(String number)
	{
		boolean required;

		if (SettingsStore.getInt(Setting.CountryCode) == 0)
		{
			MainActivity.promptCountryCode(this, 2);
			CallDetails.setLastDialled(number);
			required = true;
		}
		else
		{
			required = false;
		}

		return required;
	}

	// Deletes the Style row that the conversation's Chats row points to, leaving the Chats row as
	// it is. Nothing is deleted when the Chats row is missing, and errors are logged.
	public static void removeConversationBackground()
	{
		Cursor cursor = null;
		String userext = contactUserext;
		long groupId = Session.getGroupId(userext);
		try
		{
			dbHelper = DatabaseHelper.getInstance();
			database = dbHelper.getWritableDatabase();
			if (!ViewContactActivity.isValidEmail(userext))
			{
				Session.normalizePhoneNumber(userext);
			}
			String query = "SELECT Chats.StyleID FROM Chats WHERE Chats._id=" + groupId;
			cursor = database.rawQuery(query, null);

			if ((cursor != null) && (cursor.moveToFirst()))
			{
				String deleteQuery = "DELETE FROM Style WHERE Style._id=" + cursor.getInt(0);

				database.execSQL(deleteQuery);
			}
			else
			{
				Session.logError(logTag, "This conversation has no style.");
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Messages Table error!", e);
		}
		finally
		{
			if ((cursor != null) && (!cursor.isClosed()))
			{
				cursor.close();
			}
		}
	}

	// The start and stop hooks are empty here, so this changes nothing on screen.
	protected static void applySecureState(boolean secure)
	{
		if (secure)
		{
			startSecureConversationHook();
		}
		else
		{
			stopSecureConversationHook();
		}
	}

	// Ignored before any activity exists.
	public static void setActive(boolean active)
	{
		if (instance != null)
		{
			instance.active = active;
		}
	}

	protected static boolean isOptionsVisible()
	{
		return messagingOptionsScroll.getVisibility() == View.VISIBLE;
	}

	protected static void hideMessagingOptions()
	{
		messagingOptionsScroll.setVisibility(View.GONE);
	}

	// Each call drops any pending filter request (what 30001) and queues a new one with the
	// current text, 333 ms later. Keys typed 100 ms apart therefore give a single filter run, 333
	// ms after the last key.
	public static void filterMessages()
	{
		try
		{
			if (filterEdit != null)
			{
				// Filter only after the user pauses typing
				Message message = Message.obtain(filterHandler, 30001, filterEdit.getText().toString());
				filterHandler.removeMessages(30001);
				filterHandler.sendMessageDelayed(message, 333L);
			}
		}
		catch (RuntimeException e)
		{
			Session.logError(logTag, "Tried to filter the text and alter the view on a non-UI thread!", e);
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Not the exception I was looking for...", e);
		}
	}

	// Asks the camera to write a new JPEG into the public DCIM folder under savedFileName; the
	// result comes back under 11001. If no file name can be made, the error is logged and the
	// camera is still launched.
	protected void takePhoto()
	{
		savedFileName = DecodedMessage.generateFileName(".jpeg");

		if (savedFileName == null)
		{
			Session.logError(logTag, "null filename when creating file name!");
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), savedFileName)));
		// Saved so that onActivityResult can recover the contact if the activity was recreated
		// while the camera was open.
		SettingsStore.setString(Setting.ContactUserext, contactUserext);
		if (MainActivity.canResolve(intent))
		{
			startActivityForResult(intent, 11001);
		}
	}

	// The result arrives under 11002 and is attached as soon as it is chosen.
	protected void pickPicture()
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		SettingsStore.setString(Setting.ContactUserext, contactUserext);

		if (MainActivity.canResolve(intent))
		{
			startActivityForResult(Intent.createChooser(intent, selectPictureTitle), 11002);
		}
	}

	// The result comes back under 11005, where the chosen video goes through showVideoPreview with
	// sendNow set.
	protected void pickVideo()
	{
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		SettingsStore.setString(Setting.ContactUserext, contactUserext);

		if (MainActivity.canResolve(intent))
		{
			startActivityForResult(Intent.createChooser(intent, selectVideoTitle), 11005);
		}
	}

	// Binds every view into the static fields, then installs listeners and loads drawables.
	// onCreate calls it straight after setContentView, and the static helpers in this class depend
	// on it having run. The timed-menu labels are written here, so onCreate loads their strings
	// before calling it.
	@SuppressLint ("NewApi")
	public void CreateView(View view)
	{
		optionTransferLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionTransfer);
		optionSendMyPictureLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionSendMyPicture);
		optionSendGroupPictureLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionSendGroupPicture);
		optionGroupOptionsLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionGroupOptions);
		optionExportLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionExportConversation);
		messagingOptionsScroll = (ScrollView) view.findViewById(ViewIds.linearLayoutMessagingOptions);
		messagesLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutMessages);
		groupMenuLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutGroupMenu);
		optionNotificationsLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionNotifications);
		groupMembersList = (PatchedExpandableListView) view.findViewById(ViewIds.expandableListGroupMembers);
		contactNameView = (TextView) view.findViewById(ViewIds.textViewContactName);
		typingView = (TextView) view.findViewById(ViewIds.textViewTyping);
		contactNumberView = (TextView) view.findViewById(ViewIds.textViewContactNumber);
		messagesList = (ListView) view.findViewById(ViewIds.listViewMessages);
		stickersGrid = (GridView) view.findViewById(ViewIds.gridViewStickers);
		messageInput = (EditTextWithDelete) view.findViewById(ViewIds.editTextMessage);
		subjectInput = (EditTextWithDelete) view.findViewById(ViewIds.editSubjectMessage);
		subjectBorderLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutEditSubjectBorder);
		messagesNumberView = (TextView) view.findViewById(ViewIds.textViewMessagesNumber);
		chargeView = (TextView) view.findViewById(ViewIds.textViewCharge);
		contactImage = (ImageView) view.findViewById(ViewIds.imageViewMessageContact);
		notificationsIcon = (ImageView) view.findViewById(ViewIds.imageViewIconNotifications);
		optionCallLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionCall);
		optionAddContactLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionAddContact);
		optionLoudspeakerLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionLoudspeaker);
		optionSearchLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionSearch);
		optionSetBackgroundLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionSetBackground);
		optionRemoveBackgroundLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionRemoveBackground);
		optionDeleteMessagesLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutOptionDeleteMessages);
		loudspeakerIcon = (ImageView) view.findViewById(ViewIds.imageViewIconLoudspeaker);
		loudspeakerLabel = (TextView) view.findViewById(ViewIds.textViewOptionLoudspeaker);
		notificationsLabel = (TextView) view.findViewById(ViewIds.textViewOptionNotifications);
		backgroundFrame = (FrameLayout) view.findViewById(ViewIds.frameLayoutBackground);
		backgroundImage = (ImageView) view.findViewById(ViewIds.imageViewBackground);
		sentView = (TextView) view.findViewById(ViewIds.textViewSent);
		showMenuButton = (Button) view.findViewById(ViewIds.buttonShowMenu);
		showStickersButton = (Button) view.findViewById(ViewIds.buttonShowStickersMenu);
		stickerStoreButton = (Button) view.findViewById(ViewIds.buttonStickerStore);
		groupOptionsButton = (Button) view.findViewById(ViewIds.buttonGroupOptions);
		backLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutBack);
		backButton = (Button) view.findViewById(ViewIds.buttonBack);
		callButton = (ImageButton) view.findViewById(ViewIds.imageButtonCall);
		menuButton = (Button) view.findViewById(ViewIds.buttonMenu);
		refreshStatusButton = (Button) view.findViewById(ViewIds.buttonRefreshStatus);
		lastSeenView = (TextView) view.findViewById(ViewIds.textViewLastSeen);
		inviteToGroupButton = (Button) view.findViewById(ViewIds.buttonInviteToGroup);
		inviteToGroupLabel = (TextView) view.findViewById(ViewIds.textViewInviteToGroup);
		leaveGroupButton = (Button) view.findViewById(ViewIds.buttonLeaveGroup);
		secureButton = (Button) view.findViewById(ViewIds.buttonSecureConversation);
		checkContactLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutCheckContact);
		sendBarLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutSendBar);
		seenBarLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutSeenBar);
		sendBarScroll = (ScrollView) view.findViewById(ViewIds.scrollViewSendBar);
		sendButtonLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutSendButton);
		contactInfoLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutContactInfo);
		subjectDividerLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutEditSubjectDivider);
		contactFilter = (AbbeyContactFilter) view.findViewById(ViewIds.viewAbbeyContactFilter);
		contactFilterEdit = (EditText) view.findViewById(ViewIds.editTextFilterContact);
		sendPictureView = (ImageView) view.findViewById(ViewIds.imageViewSendPicture);
		sendVideoView = (ImageView) view.findViewById(ViewIds.imageViewSendVideo);
		sendAttachmentView = (TextView) view.findViewById(ViewIds.textViewSendAttachment);
		floatingMenuLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutFloatingMenu);
		stickersMenuLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutStickersMenu);
		stickerTabsLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutStickerTabs);
		smsLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutSendSMS);
		sendSmsCheckBox = (CheckBox) view.findViewById(ViewIds.checkBoxSendSMS);
		sendSmsText = (TextView) view.findViewById(ViewIds.textViewSendSMSText);
		smsCountView = (TextView) view.findViewById(ViewIds.textViewSMSCount);
		optionMessageButton = (ImageButton) view.findViewById(ViewIds.buttonOptionMessage);
		optionSmsButton = (ImageButton) view.findViewById(ViewIds.buttonOptionSMS);
		optionVoicemailButton = (ImageButton) view.findViewById(ViewIds.buttonOptionVoicemail);
		optionCameraButton = (ImageButton) view.findViewById(ViewIds.buttonOptionCamera);
		optionVideoButton = (ImageButton) view.findViewById(ViewIds.buttonOptionVideo);
		optionGalleryButton = (ImageButton) view.findViewById(ViewIds.buttonOptionGallery);
		optionVideoGalleryButton = (ImageButton) view.findViewById(ViewIds.buttonOptionVideoGallery);
		optionLocationButton = (ImageButton) view.findViewById(ViewIds.buttonOptionLocation);
		optionSendFileButton = (ImageButton) view.findViewById(ViewIds.buttonOptionSendFile);
		timedMessageMenu = (LinearLayout) view.findViewById(ViewIds.linearLayoutTimedMessageMenu);
		showTimedMenuFrame = (FrameLayout) view.findViewById(ViewIds.buttonShowTimedMessageMenu);
		timedOffFrame = (FrameLayout) view.findViewById(ViewIds.buttonTimedMessageOff);
		timedFrame1 = (FrameLayout) view.findViewById(ViewIds.buttonTimedMessage1);
		timedFrame2 = (FrameLayout) view.findViewById(ViewIds.buttonTimedMessage2);
		timedFrame3 = (FrameLayout) view.findViewById(ViewIds.buttonTimedMessage3);
		timedFrame4 = (FrameLayout) view.findViewById(ViewIds.buttonTimedMessage4);
		timedFrame5 = (FrameLayout) view.findViewById(ViewIds.buttonTimedMessage5);
		timedFrame6 = (FrameLayout) view.findViewById(ViewIds.buttonTimedMessage6);
		timedFrame7 = (FrameLayout) view.findViewById(ViewIds.buttonTimedMessage7);
		// Every timed-message frame includes the same child layout, so each button and label is
		// looked up inside its own frame rather than in the whole view.
		showTimedMenuButton = (Button) showTimedMenuFrame.findViewById(ViewIds.buttonTimedMessage);
		timedOffButton = (Button) timedOffFrame.findViewById(ViewIds.buttonTimedMessage);
		timedButton1 = (Button) timedFrame1.findViewById(ViewIds.buttonTimedMessage);
		timedButton2 = (Button) timedFrame2.findViewById(ViewIds.buttonTimedMessage);
		timedButton3 = (Button) timedFrame3.findViewById(ViewIds.buttonTimedMessage);
		timedButton4 = (Button) timedFrame4.findViewById(ViewIds.buttonTimedMessage);
		timedButton5 = (Button) timedFrame5.findViewById(ViewIds.buttonTimedMessage);
		timedButton6 = (Button) timedFrame6.findViewById(ViewIds.buttonTimedMessage);
		timedButton7 = (Button) timedFrame7.findViewById(ViewIds.buttonTimedMessage);
		timedMessageLabel = (TextView) showTimedMenuFrame.findViewById(ViewIds.textViewTimedMessage);
		TextView offLabel = (TextView) timedOffFrame.findViewById(ViewIds.textViewTimedMessage);
		TextView label1 = (TextView) timedFrame1.findViewById(ViewIds.textViewTimedMessage);
		TextView label2 = (TextView) timedFrame2.findViewById(ViewIds.textViewTimedMessage);
		TextView label3 = (TextView) timedFrame3.findViewById(ViewIds.textViewTimedMessage);
		TextView label4 = (TextView) timedFrame4.findViewById(ViewIds.textViewTimedMessage);
		TextView label5 = (TextView) timedFrame5.findViewById(ViewIds.textViewTimedMessage);
		TextView label6 = (TextView) timedFrame6.findViewById(ViewIds.textViewTimedMessage);
		TextView label7 = (TextView) timedFrame7.findViewById(ViewIds.textViewTimedMessage);
		timedMessageLabel.setText("");
		offLabel.setText(textOff);
		label1.setText(text15Seconds);
		label2.setText(text30Seconds);
		label3.setText(text1Minute);
		label4.setText(text5Minutes);
		label5.setText(text10Minutes);
		label6.setText(text30Minutes);
		label7.setText(text1Hour);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		// Places the expand indicator in the rightmost 15 dp of the screen width; 1080 px at
		// density 3 gives 1035 to 1080. Relative bounds are used from API 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			groupMembersList.setIndicatorBounds(widthPixels - dpToPx(15.0F), widthPixels - dpToPx(0.0F));
		}
		else
		{
			groupMembersList.setIndicatorBoundsRelative(widthPixels - dpToPx(15.0F), widthPixels - dpToPx(0.0F));
		}

		// Shown by the list while the member adapter is empty.
		LinearLayout loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(LayoutResources.loading_group_members, null);
		groupMembersList.setEmptyView(loadingLayout);

		filterEdit = (EditText) view.findViewById(ViewIds.editTextFilter);
		filterLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutFilter);

		optionTransferLayout.setOnClickListener(new SendCreditClickListener(this));
		optionSendMyPictureLayout.setOnClickListener(new PickImageClickListener(this));
		optionSendGroupPictureLayout.setOnClickListener(new PickGroupImageClickListener(this));
		optionGroupOptionsLayout.setOnClickListener(new MessagesConditionalClickListener(this));
		optionExportLayout.setOnClickListener(new ExportConversationClickListener(this));
		optionCallLayout.setOnClickListener(new MessagesNotifyClickListener(this));
		optionAddContactLayout.setOnClickListener(new AddToContactsClickListener(this));
		optionLoudspeakerLayout.setOnClickListener(new LoudspeakerToggleClickListener(this));
		optionNotificationsLayout.setOnClickListener(new NotificationsToggleClickListener(this));
		optionSearchLayout.setOnClickListener(new SearchBarToggleClickListener(this));
		optionSetBackgroundLayout.setOnClickListener(new MessagesClearBackgroundClickListener(this));
		optionRemoveBackgroundLayout.setOnClickListener(new MessagesResetClickListener(this));
		optionDeleteMessagesLayout.setOnClickListener(new MessagesRetryClickListener(this));

		updateSecureUi();

		secureButton.setOnClickListener(new MessagesToggleClickListener(this));
		optionCallLayout.setOnTouchListener(new CallOptionTouchListener(this));
		optionAddContactLayout.setOnTouchListener(new AddContactOptionTouchListener(this));
		optionLoudspeakerLayout.setOnTouchListener(new LoudspeakerOptionTouchListener(this));
		optionNotificationsLayout.setOnTouchListener(new NotificationsOptionTouchListener(this));
		optionSearchLayout.setOnTouchListener(new SearchOptionTouchListener(this));
		optionSetBackgroundLayout.setOnTouchListener(new SetBackgroundOptionTouchListener(this));
		optionRemoveBackgroundLayout.setOnTouchListener(new RemoveBackgroundOptionTouchListener(this));
		optionDeleteMessagesLayout.setOnTouchListener(new DeleteMessagesOptionTouchListener(this));
		menuButton.setOnClickListener(new MessagesCloseClickListener(this));
		menuButton.setOnLongClickListener(new MessagesLongClickListener(this));
		contactImage.setOnClickListener(new ContactImageListener(this));
		backButton.setOnClickListener(new MessagesRefreshClickListener(this));
		callButton.setOnClickListener(new MessagesCallClickListener(this));
		backLayout.setOnClickListener(new MessagesReloadClickListener(this));
		inviteToGroupButton.setOnClickListener(new MessagesSubmitClickListener(this));
		inviteToGroupLabel.setOnClickListener(new MessagesSubmitClickListener(this));
		leaveGroupButton.setOnClickListener(new MessagesSendClickListener(this));
		showStickersButton.setOnClickListener(new StickersToggleClickListener(this));
		showTimedMenuButton.setOnClickListener(new TimedMenuToggleClickListener(this));
		timedOffButton.setOnClickListener(new ClearFilterClickListener(this));
		timedButton1.setOnClickListener(new Interval15ClickListener(this));
		timedButton2.setOnClickListener(new Interval30ClickListener(this));
		timedButton3.setOnClickListener(new Interval60ClickListener(this));
		timedButton4.setOnClickListener(new Interval300ClickListener(this));
		timedButton5.setOnClickListener(new Interval600ClickListener(this));
		timedButton6.setOnClickListener(new Interval1800ClickListener(this));
		timedButton7.setOnClickListener(new Interval3600ClickListener(this));
		showMenuButton.setOnClickListener(new SendMenuToggleClickListener(this));
		stickerStoreButton.setOnClickListener(new OpenStickerStoreClickListener(this));
		groupOptionsButton.setOnClickListener(new TogglePanelExpandClickListener(this));
		filterEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
		filterEdit.addTextChangedListener(new FilterTextWatcher(this));
		contactFilterEdit.addTextChangedListener(new ContactFilterTextWatcher(this));

		clearSearchButton = (Button) view.findViewById(ViewIds.buttonClearSearch);
		clearSearchButton.setOnClickListener(new MessagesClearSearchClickListener(this));

		sendSmsCheckBox.setOnCheckedChangeListener(new SeenCheckedChangeListener(this));
		messageInput.addTextChangedListener(new TypingNotifyTextWatcher(this));
		messageInput.setOnFocusChangeListener(new FocusSearchListener(this));
		sendButtonLayout.setOnTouchListener(new TouchDismissListener(this));
		optionVoicemailButton.setOnLongClickListener(new LongPressListener(this));
		optionVoicemailButton.setOnTouchListener(new PressReleaseTouchListener(this));
		optionMessageButton.setOnClickListener(new ClickRefreshAndShowListener(this));
		optionSmsButton.setOnClickListener(new ClickRefreshAndLoadListener(this));
		optionVoicemailButton.setOnClickListener(new ClickRefreshHideListener(this));
		optionCameraButton.setOnClickListener(new ClickResetAndHideListener(this));
		optionVideoButton.setOnClickListener(new ClickDismissAndHideListener(this));
		optionGalleryButton.setOnClickListener(new ClickClearAndHideListener(this));
		optionVideoGalleryButton.setOnClickListener(new ClickCancelAndHideListener(this));
		optionLocationButton.setOnClickListener(new LocationOptionListener(this));
		optionSendFileButton.setOnClickListener(new ClickEndAndHideListener(this));
		sendPictureView.setOnClickListener(new ClickOpenListener(this));
		sendVideoView.setOnClickListener(new ClearVideoAttachmentClickListener(this));
		sendAttachmentView.setOnClickListener(new ClearFileAttachmentClickListener(this));
		contactInfoLayout.setOnClickListener(new ShowNumberToastListener(this));

		// Drawables for the loudspeaker, notification, sticker, secure and phone states, which
		// updateSecureUi and the icon helpers switch between.
		noStickerDrawable = getResources().getDrawable(DrawableIds.no_sticker);
		loudspeakerOnDrawable = getResources().getDrawable(DrawableIds.messaging_loudspeaker_on);
		loudspeakerOffDrawable = getResources().getDrawable(DrawableIds.messaging_loudspeaker_off);
		notificationOnDrawable = getResources().getDrawable(DrawableIds.notification_on);
		notificationOffDrawable = getResources().getDrawable(DrawableIds.notification_off);
		showStickersDrawable = getResources().getDrawable(DrawableIds.button_show_stickers);
		hideStickersDrawable = getResources().getDrawable(DrawableIds.button_hide_stickers);
		secureSelectedDrawable = getResources().getDrawable(DrawableIds.secure_selected);
		secureUnselectedDrawable = getResources().getDrawable(DrawableIds.secure_unselected);
		phoneGoldDrawable = getResources().getDrawable(DrawableIds.phone_gold);
		phoneWhiteDrawable = getResources().getDrawable(DrawableIds.phone_white);
	}

	// EXTRA_SIZE_LIMIT is in bytes, so the camera is asked to stop at 524,288 bytes (512 KiB). The
	// result comes back under 11004.
	protected void takeVideo()
	{
		long maxVideoLength = 512 * 1024L;

		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxVideoLength);

		SettingsStore.setString(Setting.ContactUserext, contactUserext);

		if (MainActivity.canResolve(intent))
		{
			startActivityForResult(intent, 11004);
		}
	}

	// Any openable file type may be picked; the result comes back under 11006.
	protected void pickFile()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		intent.setType("*/*");

		intent.addCategory(Intent.CATEGORY_OPENABLE);

		SettingsStore.setString(Setting.ContactUserext, contactUserext);

		if (MainActivity.canResolve(intent))
		{
			startActivityForResult(Intent.createChooser(intent, "Select a file to send:"), 11006);
		}
	}

	// Sends the staged picture, if any, whose path is held in sendPictureView's tag. The type
	// comes from the extension: .jpg or .jpeg as Jpeg, .png as Png, .mp4 as Mp4. Any other
	// extension is refused with a toast and stays staged. A path without a dot throws inside
	// substring, which sendMessage catches and logs.
	protected void sendPicture()
	{
		if ((sendPictureView != null) && (sendPictureView.getTag() != null))
		{
			String imageFileString = (String) sendPictureView.getTag();

			String extension = imageFileString.substring(imageFileString.lastIndexOf('.'));

			MessageType.Unknown.getCode();

			byte imageType;
			String label;

			if ((extension.equalsIgnoreCase(".jpg")) || (extension.equalsIgnoreCase(".jpeg")))
			{
				imageType = MessageType.Jpeg.getCode();
				label = DateFormatter.localize(StringResources.imageLabel);
			}
			else if (extension.equalsIgnoreCase(".png"))
			{
				imageType = MessageType.Png.getCode();
				label = DateFormatter.localize(StringResources.imageLabel);
			}
			else if (extension.equalsIgnoreCase(".mp4"))
			{
				imageType = MessageType.Mp4.getCode();
				label = DateFormatter.localize(StringResources.videoLabel);
			}
			else
			{
				MainActivity.showToastError(this, StringResources.errorUnsupportedType);
				return;
			}

			String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

			// Group pictures are stored with saveGroupMessage and sent with the group id and name;
			// direct ones use saveMessage.
			if (isGroupChat)
			{
				PhoneNumbers chatMessage = new PhoneNumbers(contactUserext, 1, label, imageType, timestamp, 5, true, imageFileString, "",
						TimeProvider.now(), 0L, false, null, selfDestructSeconds);

				long messageId = Session.saveGroupMessage(chatMessage, groupName, secureMode);

				DataUploadTask task = new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode,
						selfDestructSeconds);

				task.setGroupId(Long.valueOf(groupNumber).longValue());
				task.setGroupName(groupName);
				task.send();
			}
			else
			{
				ChatThread chatMessage = new DirectMessage(contactUserext, 1, label, imageType, timestamp, 5, true, imageFileString, "",
						TimeProvider.now(), 0L, false, null, selfDestructSeconds);

				long messageId = Session.saveMessage(chatMessage, secureMode);

				new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode, selfDestructSeconds).send();
			}

			// The list is refreshed before the preview is cleared, so the new row appears while
			// the attachment view closes.
			refreshConversation();

			clearPictureAttachment();
		}
	}

	// Sends the staged video from sendVideoView's tag as Mp4, whatever its extension. It then
	// refreshes the list and clears the preview.
	protected void sendVideo()
	{
		if ((sendVideoView != null) && (sendVideoView.getTag() != null))
		{
			String videoFileString = (String) sendVideoView.getTag();
			String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

			if (isGroupChat)
			{
				PhoneNumbers chatMessage = new PhoneNumbers(contactUserext, 1, DateFormatter.localize(StringResources.videoLabel),
						MessageType.Mp4.getCode(), timestamp, 5, true, videoFileString, "", TimeProvider.now(), 0L, false, null,
						selfDestructSeconds);

				long messageId = Session.saveGroupMessage(chatMessage, groupName, secureMode);

				DataUploadTask task = new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode,
						selfDestructSeconds);

				task.setGroupId(Long.valueOf(groupNumber).longValue());
				task.setGroupName(groupName);
				task.send();
			}
			else
			{
				ChatThread chatMessage = new DirectMessage(contactUserext, 1, DateFormatter.localize(StringResources.videoLabel),
						MessageType.Mp4.getCode(), timestamp, 5, true, videoFileString, "", TimeProvider.now(), 0L, false, null,
						selfDestructSeconds);

				long messageId = Session.saveMessage(chatMessage, secureMode);

				new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode, selfDestructSeconds).send();
			}

			refreshConversation();

			clearVideoAttachment();
		}
	}

	// Files that fail hasMemoryFor are refused with a toast and stay staged. Otherwise the file is
	// sent as a Binary message labelled with the localized file text, and the attachment is
	// cleared.
	protected void sendFile()
	{
		if ((sendAttachmentView != null) && (sendAttachmentView.getTag() != null))
		{
			String filePath = (String) sendAttachmentView.getTag();

			if (!hasMemoryFor(new File(filePath).length()))
			{
				MainActivity.showToastError(this, StringResources.errorOutOfMemory);
			}
			else
			{
				String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

				if (isGroupChat)
				{
					PhoneNumbers chatMessage = new PhoneNumbers(contactUserext, 1,
							DateFormatter.localize(StringResources.fileLabel), MessageType.Binary.getCode(), timestamp, 5, true,
							filePath, "", TimeProvider.now(), 0L, false, null, selfDestructSeconds);

					long messageId = Session.saveGroupMessage(chatMessage, groupName, secureMode);

					DataUploadTask task = new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode,
							selfDestructSeconds);

					task.setGroupId(Long.valueOf(groupNumber).longValue());
					task.setGroupName(groupName);
					task.send();
				}
				else
				{
					ChatThread chatMessage = new DirectMessage(contactUserext, 1,
							DateFormatter.localize(StringResources.fileLabel), MessageType.Binary.getCode(), timestamp, 5, true,
							filePath, "", TimeProvider.now(), 0L, false, null, selfDestructSeconds);

					long messageId = Session.saveMessage(chatMessage, secureMode);

					new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode, selfDestructSeconds)
							.send();
				}

				clearFileAttachment();
			}
		}
	}

	// Clearing the tag is what unstages the picture, since sendPicture checks the tag before
	// sending.
	protected void clearPictureAttachment()
	{
		sendPictureView.setTag(null);
		sendPictureView.setImageBitmap(null);
		sendPictureView.setVisibility(View.GONE);
	}

	protected void clearVideoAttachment()
	{
		sendVideoView.setTag(null);
		sendVideoView.setImageBitmap(null);
		sendVideoView.setVisibility(View.GONE);
	}

	protected void clearFileAttachment()
	{
		sendAttachmentView.setTag(null);
		sendAttachmentView.setText("");
		sendAttachmentView.setVisibility(View.GONE);
	}

	// Opens the credit transfer dialog titled with the send-credit text plus the contact's display
	// name, then toggles the soft keyboard.
	public void showSendCreditDialog()
	{
		String number = Session.getDisplayName(contactUserext, true);

		CreditTransferDialog dialog = new CreditTransferDialog(this, "", textSendCreditTo + number, contactUserext);
		dialog.setCancelable(true);
		dialog.show();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(messageInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}

	public void pickImage()
	{
		pickProfileImage(false);
	}

	public void pickGroupImage()
	{
		pickProfileImage(true);
	}

	// Writes the whole conversation to a text file named after the group or contact through
	// Constants.writeLines, then shows a toast. It has no expiry or search filter, unlike the list
	// query. A contact with no group row gives GroupID -1 and therefore an empty file.
	public void exportConversation()
	{
		dbHelper = DatabaseHelper.getInstance();
		database = dbHelper.getWritableDatabase();

		Cursor groupCursor = database.rawQuery("SELECT _id FROM Groups WHERE Number=? OR Number='00'", new String[] { contactUserext });

		String selection = "SELECT * FROM Messages WHERE GroupID="
				+ (((groupCursor != null) && (groupCursor.moveToFirst())) ? groupCursor.getInt(0) : -1)
				+ " AND lower(Message) LIKE lower('%%') ORDER BY _id ASC";

		if (groupCursor != null)
		{
			groupCursor.close();
		}

		Cursor messageCursor = database.rawQuery(selection, null);

		int messageColumn = messageCursor.getColumnIndex("Message");
		messageCursor.getColumnIndex("Type");
		int directionColumn = messageCursor.getColumnIndex("Direction");
		int data2Column = messageCursor.getColumnIndex("Data2");
		int referenceColumn = messageCursor.getColumnIndex("Reference");
		int reference2Column = messageCursor.getColumnIndex("Reference2");

		// Sized from the row count and filled in cursor order, one entry per message.
		String[] messages = new String[messageCursor.getCount()];

		int i = 0;

		String fileName = isGroupChat ? groupName : Session.getDisplayName(contactUserext, false);

		boolean secureEmail = ViewContactActivity.isValidEmail(contactUserext);

		while (messageCursor.moveToNext())
		{
			String message = messageCursor.getString(messageColumn);
			int direction = messageCursor.getInt(directionColumn);
			String timeStamp = messageCursor.getString(data2Column);
			messageCursor.getString(referenceColumn);
			String reference2 = messageCursor.getString(reference2Column);

			// For an e-mail conversation the Reference2 column is added after a blank line.
			if (secureEmail)
			{
				message = message + "\n\n" + reference2;
			}

			// Inbound messages are shown with the sender, outbound ones are indented
			String conversationEntry = direction != 0 && direction != 2
					? "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tMe  [" + timeStamp
							+ "]\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t" + message + "\n"
					: (isGroupChat ? Session.getDisplayName(reference2, false) : Session.getDisplayName(contactUserext, false)) + "  ["
							+ timeStamp + "]\n" + message + "\n";

			messages[i++] = conversationEntry;
		}

		messageCursor.close();

		Constants.writeLines(fileName + ".txt", messages);
		MainActivity.showToast(this, StringResourceIds.Text_Conversation_Saved);
	}

	// Hides the floating menu, and shows the menu button when the contact is not an e-mail
	// address.
	protected void refreshMenuVisibility()
	{
		setFloatingMenuVisible(false);

		if (ViewContactActivity.isInvalidEmail(contactUserext))
		{
			showMenuButton.setVisibility(View.VISIBLE);
		}
	}

	// Counts rows in the current group with Is_New=1, Direction 1 or 3 and AckCount below 1.
	// Returns 0 when the query fails.
	protected int countUnreadMessages()
	{
		int unreadCount = 0;

		try
		{
			dbHelper = DatabaseHelper.getInstance();
			database = dbHelper.getWritableDatabase();

			String query = "SELECT * FROM Messages WHERE GroupID=" + currentGroupId
					+ " AND Is_New=1 AND (Direction=1 OR Direction=3) AND AckCount<1";

			Cursor cursor = database.rawQuery(query, null);

			if (cursor != null)
			{
				unreadCount = cursor.getCount();
				cursor.close();
			}
		}
		catch (Exception e)
		{
			Session.logError("Session", "SaveNumberToDb Exception", e);
		}

		return unreadCount;
	}

	// Called from the layout's send button. The guards run in order: a tap during playback only
	// stops it; then credit, country code, a null contact and an unchosen contact each stop the
	// send.
	public void SendMessage(View view)
	{
		if (cancelVoicemailPlayback())
		{
			refreshConversation();
		}
		else if (!Session.hasInsufficientCredit() && !requireCountryCode(contactUserext) && contactUserext != null
				&& !focusFilterIfEmptyContact())
		{
			sendMessage();
		}
	}

	protected void stopVoicemail()
	{
		if ((voicemailPlayer != null) && (voicemailPlayer.isActive()))
		{
			voicemailPlayer.cancel();
		}
	}

	// Rebuilds the sticker tabs from downloaded sets, in cursor order. The first set always gets
	// its stickers loaded, and a later set loads them again only when it is the selected one; with
	// sets A, B and C and B selected, the grid is filled for A and then for B. It uses the
	// database handle left open by this class's earlier queries.
	protected void loadStickerTabs()
	{
		stickerTabsLayout.removeAllViews();

		Cursor cursor = database.rawQuery("SELECT * FROM StickerSet WHERE Downloaded='1'", null);

		int stickerSetIdColumn = cursor.getColumnIndex("SticketSetID");
		int jsonColumn = cursor.getColumnIndex("JSON");

		if (cursor != null)
		{
			boolean hasRows = cursor.moveToFirst();

			try
			{
				if (hasRows)
				{
					// The first set gets its stickers loaded along with its tab
					String stickerSetId = cursor.getString(stickerSetIdColumn);
					String json = cursor.getString(jsonColumn);

					if (!StringUtils.isEmpty(json))
					{
						JSONObject jsonObject = new JSONObject(json);
						StickerSet stickerSet = new StickerSet(jsonObject);

						loadStickers(stickerSetId, stickerSet);
						addStickerTab(stickerSetId, stickerSet);
					}
					else
					{
						loadStickers(stickerSetId, null);
						addStickerTab(stickerSetId, (StickerSet) null);
					}

					// Rows after the first have no empty-JSON branch, so an empty or malformed
					// JSON throws JSONException and ends the loop there.
					while (cursor.moveToNext())
					{
						String json2 = cursor.getString(jsonColumn);

						JSONObject jsonObject2 = new JSONObject(json2);
						StickerSet stickerSet2 = new StickerSet(jsonObject2);

						String stickerSetId2 = cursor.getString(stickerSetIdColumn);

						if (selectedStickerSetId.equals(stickerSetId2))
						{
							loadStickers(stickerSetId2, stickerSet2);
						}

						addStickerTab(stickerSetId2, stickerSet2);
					}
				}
			}
			catch (JSONException e)
			{
				// Tabs after a malformed sticker set are not shown
			}
			finally
			{
				cursor.close();
			}
		}
	}

	public void onStopping()
	{
	}

	// Runs the send, guarded in order: a top-up requirement with zero credit closes the screen and
	// signals MainActivity.topUpHandler; an open, empty contact filter takes focus; the
	// out-of-credit check may stop the send. Exceptions from any step are logged.
	public void sendMessage()
	{
		try
		{
			// The credit must be exactly 0.0 for the top-up path.
			if (SettingsStore.getBoolean(Setting.MustTopUpBeforeUsing) && CallRouter.chargeCalculator.getCredit() == 0.0F)
			{
				hideKeyboard();
				finish();
				MainActivity.topUpHandler.sendMessage(Message.obtain());
			}
			else if (contactFilter.getVisibility() != View.GONE && contactFilterEdit.getText().toString().equalsIgnoreCase(""))
			{
				contactFilterEdit.requestFocus();
			}
			else if (!MainActivity.showOutOfCreditIfNeeded((Activity) this, (Fragment) null, contactUserext))
			{
				hideContactFilterIfEmpty();

				// A secure conversation without a private key starts the key exchange before the
				// text is composed.
				if (secureMode && Session.getPrivateKey(contactUserext) == null)
				{
					startSecureConversation();
				}

				lastSentText = composeAndSend();

				// The staged picture, video and file are each sent separately, so one tap can send
				// the text plus every staged attachment.
				sendPicture();
				sendVideo();
				sendFile();

				if (SettingsStore.getBoolean(Setting.HideKeyboardOnSendMessage))
				{
					hideKeyboard();
				}
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Exception during SendMessage: ", e);
		}
	}

	// Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5, truncated to 23 px.
	public int dpToPx(float dp)
	{
		return (int) (getResources().getDisplayMetrics().density * dp + 0.5F);
	}

	// Rotates the bitmap by the MediaStore orientation when it is positive and overwrites
	// DCIM/imageFileName with the rotated JPEG at quality 100. A failed write is logged and the
	// rotated bitmap is still returned. Orientations 0, -1 and -2 leave the bitmap and file as
	// they are.
	protected Bitmap rotateImage(Bitmap bitmap, String imageFileName)
	{
		int rotation = getImageRotation(imageFileName);

		Session.logError("MessagesActivity", "Rotation Value: " + rotation);
		if (rotation > 0)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + imageFileName;

			try
			{
				FileOutputStream stream = new FileOutputStream(fullPath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.close();
			}
			catch (Exception e)
			{
				Session.logError(logTag, "Saving Bitmap Error", e);
			}
		}

		return bitmap;
	}

	// Precedence from highest to lowest: the document path from KitKat on, then
	// Session.getPathFromUri, then the URI's own path.
	protected String resolveFilePath(Uri data)
	{
		String imageFileString = data.getPath();

		String candidate = Session.getPathFromUri(this, data);

		if (candidate != null)
		{
			imageFileString = candidate;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Android 4.4 and above need the document path resolved
			String documentPath = Session.getPathFromUri(this, data);

			if (documentPath != null)
			{
				imageFileString = documentPath;
			}
		}

		return imageFileString;
	}

	// Sends or stores a location message whose data field holds latitude;longitude;accuracy, so
	// 51.5, -0.12 and 20 give 51.5;-0.12;20. With upload set, the message is stored and sent;
	// without it, it is only stored. The list is refreshed either way.
	protected void sendLocation(double latitude, double longitude, int accuracy, String text, boolean upload)
	{
		String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

		byte messageType = MessageType.GpsCoords.getCode();

		String coordinates = latitude + ";" + longitude + ";" + accuracy;

		if (upload)
		{
			if (isGroupChat)
			{
				PhoneNumbers chatMessage = new PhoneNumbers(contactUserext, 1, text, messageType, timestamp, 5, true, coordinates, "",
						TimeProvider.now(), 0L, false, null, selfDestructSeconds);

				long messageId = Session.saveGroupMessage(chatMessage, groupName, secureMode);

				DataUploadTask task = new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode,
						selfDestructSeconds);

				task.setGroupId(Long.valueOf(groupNumber).longValue());
				task.setGroupName(groupName);
				task.send();
			}
			else
			{
				ChatThread chatMessage = new DirectMessage(contactUserext, 1, text, messageType, timestamp, 5, true, coordinates, "",
						TimeProvider.now(), 0L, false, null, selfDestructSeconds);

				long messageId = Session.saveMessage(chatMessage, secureMode);

				new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode, selfDestructSeconds).send();
			}
		}
		else if (isGroupChat)
		{
			Session.saveGroupMessage(new PhoneNumbers(contactUserext, 1, text, messageType, timestamp, 5, true, coordinates, "",
					TimeProvider.now(), 0L, false, null, selfDestructSeconds), groupName, secureMode);
		}
		else
		{
			Session.saveMessage(new DirectMessage(contactUserext, 1, text, messageType, timestamp, 4, true, coordinates, "",
					TimeProvider.now(), 0L, false, null, selfDestructSeconds), secureMode);
		}

		refreshConversation();
	}

	// Maps a stored time in seconds to its menu label. Any value outside the seven choices, for
	// example 45, turns the timer off with an empty label.
	protected void applyTimedMessageByValue(int value)
	{
		switch (value)
		{
			case 15:
				applyTimedMessage(15, text15Seconds);
				break;
			case 30:
				applyTimedMessage(30, text30Seconds);
				break;
			case 60:
				applyTimedMessage(60, text1Minute);
				break;
			case 300:
				applyTimedMessage(300, text5Minutes);
				break;
			case 600:
				applyTimedMessage(600, text10Minutes);
				break;
			case 1800:
				applyTimedMessage(1800, text30Minutes);
				break;
			case 3600:
				applyTimedMessage(3600, text1Hour);
				break;
			default:
				applyTimedMessage(0, "");
				break;
		}
	}

	// Sets the timer for every message sent after this, saves it for the contact and closes the
	// timed menu.
	protected void applyTimedMessage(int seconds, String label)
	{
		selfDestructSeconds = seconds;

		timedMessageLabel.setText(label);

		Session.setSelfDestructSeconds(contactUserext, seconds);

		setTimedMenuVisible(false);
	}

	// Sends a RecallMessage naming msgId through setRecalledId. Nothing is stored, so the task
	// gets message id 0; group recalls also carry the group id and name.
	public void recallMessage(long msgId, boolean secure)
	{
		byte messageType = MessageType.RecallMessage.getCode();

		String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

		if (isGroupChat)
		{
			PhoneNumbers chatMessage = new PhoneNumbers(contactUserext, 1, "", messageType, timestamp, 5, true, "", "", TimeProvider.now(),
					0L, false, null, selfDestructSeconds);

			AttachmentSendTask task = new AttachmentSendTask(this, 0L, chatMessage, chatMessage.getMessageId(), secureMode,
					selfDestructSeconds);

			task.setGroupId(Long.valueOf(groupNumber).longValue());
			task.setGroupName(groupName);
			task.setRecalledId(msgId);
			task.send();
		}
		else
		{
			ChatThread chatMessage = new DirectMessage(contactUserext, 1, "", messageType, timestamp, 5, true, "", "", TimeProvider.now(),
					0L, false, null, 0);

			AttachmentSendTask task = new AttachmentSendTask(this, 0L, chatMessage, chatMessage.getMessageId(), secureMode,
					selfDestructSeconds);

			task.setRecalledId(msgId);
			task.send();
		}

		refreshConversation();
	}

	public void onMessagesLoaded(Loader loader, Cursor cursor)
	{
	}

	// With sendNow the picture is decoded again and shown 500 ms later, from a new single-thread
	// executor through mainHandler. Otherwise the given bitmap is shown at once. Either way it
	// waits in sendPictureView with its path as the tag until the send button sends it.
	protected void showImagePreview(Bitmap bitmap, String imageFilePath, boolean sendNow)
	{
		// Checked before anything is shown, so a file too large for the remaining memory gives a
		// toast and leaves any earlier preview in place.
		if (!hasMemoryFor(new File(imageFilePath).length()))
		{
			MainActivity.showToastError(this, StringResources.errorOutOfMemory);
		}
		else
		{
			if (sendNow)
			{
				ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
				executor.schedule(new PathMessageSender(this, imageFilePath), 500L, TimeUnit.MILLISECONDS);
				// shutdown still lets the one delayed task run after 500 ms, since that is the
				// executor's default for tasks already scheduled; the thread then ends.
				executor.shutdown();
			}
			else
			{
				sendPictureView.setVisibility(View.VISIBLE);
				sendPictureView.setImageBitmap(bitmap);
				sendPictureView.setTag(imageFilePath);
			}

			updateSecureUi();
		}
	}

	// Pressing tints the row light blue and releasing sets -1, which as an ARGB colour is opaque
	// white.
	protected void highlightOnTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundColor(getResources().getColor(ColourResources.LightBlue));
				break;
			case MotionEvent.ACTION_UP:
				view.setBackgroundColor(-1);
				break;
			default:
				break;
		}
	}

	protected void setViewVisible(View view, boolean visible)
	{
		if (visible)
		{
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
	}

	// Shows or hides the given button and label from the group's permissions, then builds the
	// member list with owner and admin marks and passes it to updateGroupMembers. Nothing happens
	// without a group name or group key, and errors are logged.
	@SuppressWarnings ("unchecked")
	protected void loadGroupMembers(Button button, TextView label)
	{
		try
		{
			if (StringUtils.isNotEmpty(groupName))
			{
				String groupKey = Session.getGroupKey(groupName);

				if (StringUtils.isNotEmpty(groupKey))
				{
					Map permissions = GroupOperation.parsePermissions(groupKey);

					// The controls are shown if one of the own numbers has a role in the group
					for (String number : (List<String>) UserAccount.getVirtualSimPrefixes())
					{
						// The last number checked decides unless one has a role. A number with a
						// role shows both views and ends the loop; any other number, or any
						// exception, hides them. An empty number list leaves them as they were.
						try
						{
							if (FeatureFlags.hasGroupRole((Integer) permissions.get(Long.valueOf(number).longValue())))
							{
								button.setVisibility(View.VISIBLE);
								label.setVisibility(View.VISIBLE);
								break;
							}

							button.setVisibility(View.GONE);
							label.setVisibility(View.GONE);
						}
						catch (Exception e)
						{
							button.setVisibility(View.GONE);
							label.setVisibility(View.GONE);
						}
					}

					// Members with a role are marked OWNER or ADMIN; everyone else is added
					// without a mark.
					List members = new ArrayList<>(permissions.keySet().size());

					for (Long userext : (Set<Long>) permissions.keySet())
					{
						long number = userext;
						int role = (Integer) permissions.get(number);

						if (FeatureFlags.hasGroupRole(role))
						{
							if (FeatureFlags.isGroupOwner(role))
							{
								members.add(new GroupMember(String.valueOf(number), MediaKind.OWNER));
							}
							else
							{
								members.add(new GroupMember(String.valueOf(number), MediaKind.ADMIN));
							}
						}
						else
						{
							members.add(new GroupMember(String.valueOf(number)));
						}
					}

					// groupNumber with 00 added matches the open contact, so updateGroupMembers
					// accepts the list.
					updateGroupMembers(groupNumber, members);
				}
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Error getting group members.", e);
		}
	}

	// Refreshes the list first. A tap during playback only stops it, and an unwritable voicemail
	// folder shows a storage error toast. Otherwise RecorderStarter is posted on the list view, so
	// recording starts on the UI thread after the current work.
	public void startVoicemailRecording(MessagesActivity activity, long groupId, String address, String filePath, boolean voicemail)
	{
		try
		{
			refreshConversation();

			if (cancelVoicemailPlayback())
			{
				return;
			}

			if (!Constants.isWritable(Constants.getVoicemailDirectory(), filePath))
			{
				MainActivity.showToastError(this, StringResources.errorVoicemailStorage);
				return;
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Cannot write voicemail file to data dir.", e);
			MainActivity.showToastError(this, StringResources.errorVoicemailStorage);
			return;
		}

		try
		{
			messagesList.post(new RecorderStarter(this));
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Recorder Error", e);
			MainActivity.showToastError(this, StringResources.errorVoicemailStorage);
		}
	}

	// Closes the sticker menu and sends the sticker with its alt text as the body and its file
	// path as the data, attaching the Sticker object to the task. It also clears any staged
	// picture.
	protected void sendSticker(Sticker sticker)
	{
		stickersMenuLayout.setVisibility(View.GONE);

		String stickerPath = sticker.getPath();

		byte messageType = MessageType.Sticker.getCode();

		String stickerName = sticker.getAltText();

		String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

		if (isGroupChat)
		{
			PhoneNumbers chatMessage = new PhoneNumbers(contactUserext, 1, stickerName, messageType, timestamp, 5, true, stickerPath, "",
					TimeProvider.now(), 0L, false, null, selfDestructSeconds);

			long messageId = Session.saveGroupMessage(chatMessage, groupName, secureMode);

			DataUploadTask task = new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode,
					selfDestructSeconds);

			task.setGroupId(Long.valueOf(groupNumber).longValue());
			task.setGroupName(groupName);
			task.setSticker(sticker);
			task.send();
		}
		else
		{
			ChatThread chatMessage = new DirectMessage(contactUserext, 1, stickerName, messageType, timestamp, 5, true, stickerPath, "",
					TimeProvider.now(), 0L, false, null, selfDestructSeconds);

			long messageId = Session.saveMessage(chatMessage, secureMode);

			DataUploadTask task = new AttachmentSendTask(this, messageId, chatMessage, chatMessage.getMessageId(), secureMode,
					selfDestructSeconds);

			task.setSticker(sticker);
			task.send();
		}

		refreshConversation();

		clearPictureAttachment();
	}

	// Adds one tab whose icon is the set's tab graphic, or the file named fff when there is no
	// parsed set. Only the selected set's tab shows its highlight background.
	protected void addStickerTab(String stickerSetId, StickerSet stickerSet)
	{
		Drawable drawable;

		if (stickerSet != null)
		{
			drawable = Drawable.createFromPath(Constants.getStickerPath(stickerSetId, stickerSet.getTabGraphicId()));
		}
		else
		{
			drawable = Drawable.createFromPath(Constants.getStickerPath(stickerSetId, "fff"));
		}

		View view = LayoutInflater.from(this).inflate(LayoutResources.sticker_set_tab, null, false);
		LinearLayout background = (LinearLayout) view.findViewById(ViewIds.linearLayoutBackground);
		ImageView tabIcon = (ImageView) view.findViewById(ViewIds.imageViewTabIcon);

		// The first tab added is selected when nothing is selected yet
		if (selectedStickerSetId.equalsIgnoreCase(""))
		{
			selectedStickerSetId = stickerSetId;
		}

		if (selectedStickerSetId.equalsIgnoreCase(stickerSetId))
		{
			background.setVisibility(View.VISIBLE);
		}
		else
		{
			background.setVisibility(View.GONE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			tabIcon.setBackground(drawable);
		}
		else
		{
			tabIcon.setBackgroundDrawable(drawable);
		}

		view.setOnClickListener(new ConversationClickListener(this, stickerSetId, stickerSet, background));
		stickerTabsLayout.addView(view);
	}

	// Highlights the tapped tab, rebuilds all tabs, then fills the grid with the tapped set's
	// stickers.
	protected void selectStickerTab(String stickerSetId, StickerSet stickerSet, LinearLayout background)
	{
		background.setVisibility(View.VISIBLE);
		loadStickerTabs();
		loadStickers(stickerSetId, stickerSet);
	}

	// Like showImagePreview but for a video. sendNow hands the path to a VideoThumbnailLoader
	// after 500 ms; otherwise a 220 by 220 thumbnail is shown and the path is kept in the view's
	// tag until the send button sends it.
	protected void showVideoPreview(String url, boolean sendNow)
	{
		if (!hasMemoryFor(new File(url).length()))
		{
			MainActivity.showToastError(this, StringResources.errorOutOfMemory);
		}
		else
		{
			if (sendNow)
			{
				ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
				executor.schedule(new VideoThumbnailLoader(this, url), 500L, TimeUnit.MILLISECONDS);
				executor.shutdown();
			}
			else
			{
				// An unreadable video gives no thumbnail, and then nothing is shown.
				Bitmap video = ThumbnailUtils.createVideoThumbnail(url, 1);
				if (video != null)
				{
					Bitmap thumb = Bitmap.createScaledBitmap(video, 220, 220, false);
					sendVideoView.setImageBitmap(Bitmap.createScaledBitmap(thumb, 220, 220, false));
					sendVideoView.setVisibility(View.VISIBLE);
					sendVideoView.setTag(url);
				}
			}

			updateSecureUi();
		}
	}

	// Sends a JPEG or PNG as a MetaData message, with the real image type set on the task; other
	// extensions only post ShowMessageRunnable. A positive recipientId replaces the open contact
	// as recipient. The contact is parsed as a long for the sender id, so an e-mail contact throws
	// NumberFormatException.
	protected void sendMediaFile(String path, boolean fromContact, long recipientId, boolean refresh, boolean groupImage)
	{
		String fileType = path.substring(path.lastIndexOf('.'));

		byte messageType = MessageType.MetaData.getCode();

		String description;
		byte imageType;

		if (fileType.equalsIgnoreCase(".jpg") || fileType.equalsIgnoreCase(".jpeg"))
		{
			imageType = MessageType.Jpeg.getCode();
			description = DateFormatter.localize(StringResources.imageLabel);
		}
		else if (fileType.equalsIgnoreCase(".png"))
		{
			imageType = MessageType.Png.getCode();
			description = DateFormatter.localize(StringResources.imageLabel);
		}
		else
		{
			runOnUiThread(new ShowMessageRunnable(this, this));
			return;
		}

		String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

		if (isGroupChat)
		{
			PhoneNumbers chatMessage = new PhoneNumbers(recipientId > 0L ? String.valueOf(recipientId) : contactUserext, 1, description,
					messageType, timestamp, 5, true, path, "", TimeProvider.now(), 0L, false, null, selfDestructSeconds);

			AttachmentSendTask task = new AttachmentSendTask(this, 0L, chatMessage, chatMessage.getMessageId(), secureMode,
					selfDestructSeconds);

			task.setGroupId(Long.valueOf(groupNumber).longValue());
			task.setGroupName(groupName);
			task.setImageType(imageType);
			task.setGroupImage(groupImage);

			long senderId = Long.parseLong(Session.toUserextNumber(getUserext()));

			// For groups, a send not from the contact uses the alias of the own userext; a send
			// from the contact uses the contact's number.
			task.setSenderId(!fromContact ? Session.getAliasFromUserExt(SettingsStore.getLong(Setting.UserExt)) : senderId);
			task.send();
		}
		else
		{
			ChatThread chatMessage = new DirectMessage(recipientId > 0L ? String.valueOf(recipientId) : contactUserext, 1, description,
					messageType, timestamp, 5, true, path, "", TimeProvider.now(), 0L, false, null, selfDestructSeconds);

			AttachmentSendTask task = new AttachmentSendTask(this, 0L, chatMessage, chatMessage.getMessageId(), secureMode,
					selfDestructSeconds);

			task.setImageType(imageType);

			long senderId = Long.parseLong(Session.toUserextNumber(getUserext()));

			if (!fromContact)
			{
				// Send with the caller ID when there is one, otherwise with the own userext
				String callerId = new NodeMessage().pickCallerId(senderId);

				if (StringUtils.isNotBlank(callerId))
				{
					senderId = Long.valueOf(callerId);
				}
				else
				{
					senderId = SettingsStore.getLong(Setting.UserExt);
				}
			}

			task.setSenderId(senderId);
			task.setGroupImage(groupImage);
			task.send();
		}

		if (refresh)
		{
			refreshConversation();
		}
	}

	// A recipient of -1 means the open contact is used.
	protected void sendMediaFileDefault(String path, boolean fromContact, boolean refresh, boolean groupImage)
	{
		sendMediaFile(path, fromContact, -1L, refresh, groupImage);
	}

	// Opening the timed menu closes the sticker menu, the options panel and the send menu, so only
	// one panel shows at a time.
	protected void setTimedMenuVisible(boolean show)
	{
		if (show)
		{
			timedMessageMenu.setVisibility(View.VISIBLE);
			stickersMenuLayout.setVisibility(View.GONE);

			hideMessagingOptions();

			setSendMenuVisible(false);
		}
		else
		{
			timedMessageMenu.setVisibility(View.GONE);
		}
	}

	// Sends a typing/seen notice, with showTyping passed as the seen flag, then refreshes the
	// list. Secure conversations send nothing. The task carries no self-destruct time.
	protected void sendTypingStatus(boolean showTyping, boolean groupChat)
	{
		if (!secureMode)
		{
			byte messageType = MessageType.TypingOrSeen.getCode();

			String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

			if (isGroupChat)
			{
				PhoneNumbers chatMessage = new PhoneNumbers(contactUserext, 1, "", messageType, timestamp, 5, true, "", "",
						TimeProvider.now(), 0L, false, null, selfDestructSeconds);

				AttachmentSendTask task = new AttachmentSendTask(this, 0L, chatMessage, chatMessage.getMessageId(), secureMode, 0);

				task.setGroupId(Long.valueOf(groupNumber).longValue());
				task.setGroupName(groupName);
				task.setSeen(showTyping);
				task.send();
			}
			else
			{
				ChatThread chatMessage = new DirectMessage(contactUserext, 1, "", messageType, timestamp, 5, true, "", "",
						TimeProvider.now(), 0L, false, null, selfDestructSeconds);

				AttachmentSendTask task = new AttachmentSendTask(this, 0L, chatMessage, chatMessage.getMessageId(), secureMode, 0);

				task.setSeen(showTyping);
				task.send();
			}

			refreshConversation();
		}
	}

	// Flips the speakerphone and updates the icon to match. Without an AudioManager it does
	// nothing.
	protected void toggleLoudspeaker()
	{
		if (audioManager != null)
		{
			if (audioManager.isSpeakerphoneOn())
			{
				audioManager.setSpeakerphoneOn(false);
				updateLoudspeakerIcon(false);
			}
			else
			{
				audioManager.setSpeakerphoneOn(true);
				updateLoudspeakerIcon(true);
			}
		}
	}

	public String getLastSentText()
	{
		return lastSentText;
	}

	protected void showGroupOptionsDialog()
	{
		new GroupOptionsDialog(this, this).show();
	}

	// The contact must parse as a long. FLAG_SECURE is set before EncryptionKeyTask starts, and
	// secureMode becomes true at once, without waiting for the key task to finish.
	protected void startSecureConversation()
	{
		long recipient = Long.valueOf(Session.toUserextNumber(contactUserext));

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		new EncryptionKeyTask(this, recipient, true, true).executeTask(new String[0]);

		secureMode = true;
	}

	// Asks to confirm first. On OK, LogoutTask deletes the secure messages and makes the
	// conversation plain again.
	protected void stopSecureConversation()
	{
		new LogoutTask(this, this).show();
	}

	// After the top-up, out-of-credit and country-code checks, starts a call to userext through
	// MainActivity.startCall.
	public void openConversation(String userext)
	{
		if (SettingsStore.getBoolean(Setting.MustTopUpBeforeUsing) && CallRouter.chargeCalculator.getCredit() == 0.0F)
		{
			finish();
			MainActivity.topUpHandler.sendMessage(Message.obtain());
		}
		else if (!MainActivity.showOutOfCreditIfNeeded((Activity) this, (Fragment) null, userext) && !requireCountryCode(userext))
		{
			MainActivity.startCall(this, userext, true);
		}
	}

	// Loads the set's stickers without the 'fff' and '000' entries, ordered by StickerIDinSet as
	// text. The grid gets a new adapter over the cursor.
	protected void loadStickers(String stickerSetId, StickerSet stickerSet)
	{
		String query = "SELECT * FROM Stickers WHERE fStickerSetID='" + stickerSetId
				+ "' AND StickerIDinSet <> 'fff' AND StickerIDinSet <> '000'";

		// The set's own icon is not shown among its stickers
		String orderedQuery = (stickerSet != null ? query + " AND StickerIDinSet <> '" + stickerSet.getTabGraphicId() + "'" : query)
				+ " ORDER BY StickerIDinSet ASC;";

		Cursor cursor = database.rawQuery(orderedQuery, null);

		stickerGridAdapter = new StickerGridAdapter(this, this, cursor);
		stickersGrid.setAdapter(stickerGridAdapter);
	}

	// Showing stickers closes the timed menu, keyboard, options panel and send menu, and turns the
	// button into its hide form.
	protected void setStickersVisible(boolean show)
	{
		if (show)
		{
			stickersMenuLayout.setVisibility(View.VISIBLE);
			timedMessageMenu.setVisibility(View.GONE);
			hideKeyboard();
			hideMessagingOptions();
			setSendMenuVisible(false);

			showStickersButton.setBackgroundResource(DrawableIds.button_hide_stickers);
		}
		else
		{
			stickersMenuLayout.setVisibility(View.GONE);

			showStickersButton.setBackgroundResource(DrawableIds.button_show_stickers);
		}
	}

	public ImageButton getSmsButton()
	{
		return optionSmsButton;
	}

	// Chooses the preview by the MIME type guessed from the file name. JPEG and PNG become picture
	// previews decoded at 180, MP4 a video preview, and any other known type a file attachment.
	// All are staged, not sent, and a name whose type cannot be guessed is ignored.
	protected void handleSharedFile(String fileName)
	{
		if (fileName != null)
		{
			String mimeType = URLConnection.guessContentTypeFromName(fileName);

			if (mimeType != null)
			{
				if (mimeType.equalsIgnoreCase("image/jpeg"))
				{
					showImagePreview(DataUploadTask.decodeScaledBitmap(fileName, 180), fileName, false);
				}
				else if (mimeType.equalsIgnoreCase("image/png"))
				{
					showImagePreview(DataUploadTask.decodeScaledBitmap(fileName, 180), fileName, false);
				}
				else if (mimeType.equalsIgnoreCase("video/mp4"))
				{
					showVideoPreview(fileName, false);
				}
				else
				{
					attachFile(fileName);
				}
			}
		}
	}

	// setStickersVisible(false) does not call back into this method, so the two panels close each
	// other without looping.
	protected void setSendMenuVisible(boolean show)
	{
		if (show)
		{
			floatingMenuLayout.setVisibility(View.VISIBLE);
			hideKeyboard();
			hideMessagingOptions();
			setStickersVisible(false);
		}
		else
		{
			floatingMenuLayout.setVisibility(View.GONE);
		}
	}

	// Returns the first positive MediaStore orientation among images with this display name,
	// newest first. It returns -2 when no name is given and -1 when nothing matches or every
	// orientation is 0. It blocks the calling thread for one second first.
	protected int getImageRotation(String imageFileName)
	{
		int orientation;

		if (imageFileName == null)
		{
			Session.logError(logTag, "No filename returned from the camera!");
			orientation = -2;
		}
		else
		{
			// Give the MediaStore time to pick up the new picture
			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException e)
			{
				Session.logError(logTag, "Sleep error", e);
			}

			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DISPLAY_NAME },
					MediaStore.Images.ImageColumns.DISPLAY_NAME + "=?", new String[] { imageFileName }, "date_added desc");

			if ((cursor != null) && (cursor.getCount() != 0))
			{
				while (cursor.moveToNext())
				{
					int value = cursor.getInt(0);
					if (value > 0)
					{
						cursor.close();
						return value;
					}
				}
			}

			if (cursor != null)
			{
				cursor.close();
			}

			orientation = -1;
		}

		return orientation;
	}

	// Creates file observers on the Screenshots folder under two storage roots: the Environment
	// external directory and the EXTERNAL_STORAGE variable. Each is created only if its folder
	// exists when this runs. Nothing is created in lite mode; onResume starts the observers and
	// onPause stops them.
	protected void setupScreenshotObservers()
	{
		if (!Session.liteMode)
		{
			String screenshotPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES
					+ File.separator + "Screenshots";

			String storagePath = Environment.getExternalStorageDirectory() + screenshotSubPath;

			if (new File(storagePath).exists())
			{
				// The mask 4095 (0xFFF) is FileObserver.ALL_EVENTS.
				storageObserver = new MessagesFileObserver(this, storagePath, 4095);
			}

			String environmentPath = System.getenv("EXTERNAL_STORAGE") + screenshotSubPath;

			if (new File(environmentPath).exists())
			{
				externalStorageObserver = new MessagesFileCreatedObserver(this, environmentPath, 4095);
			}
		}
	}

	// Reapplying the stored value also writes it back and closes the timed menu.
	protected void refreshTimedMessageSelection()
	{
		applyTimedMessageByValue(Session.getSelfDestructSeconds(contactUserext));
	}

	public void scanSavedImage(String fileName)
	{
		// Make the new picture visible to the media scanner straight away
		String localFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + fileName;
		Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		File file = new File(localFile);
		intent.setData(Uri.fromFile(file));
		sendBroadcast(intent);

		// The file must pass hasMemoryFor before it is decoded. The rotated picture is then
		// attached right away.
		if (!hasMemoryFor(file.length()))
		{
			MainActivity.showToastError(this, StringResources.errorOutOfMemory);
		}
		else
		{
			showImagePreview(rotateImage(DataUploadTask.decodeScaledBitmap(localFile, 180), fileName), localFile, true);
		}
	}

	// Own and group profile pictures return under 11008 and 11009.
	protected void pickProfileImage(boolean groupImage)
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		SettingsStore.setString(Setting.ContactUserext, contactUserext);

		if (MainActivity.canResolve(intent))
		{
			startActivityForResult(
					Intent.createChooser(intent, groupImage ? StringResources.selectGroupPicture : StringResources.selectProfilePicture),
					groupImage ? 11009 : 11008);
		}
	}

	// In lite mode, hides the menus, picture and transfer options, notification option, last-seen
	// and typing views.
	protected void hideUnavailableControls()
	{
		if (Session.liteMode)
		{
			showMenuButton.setVisibility(View.GONE);
			showStickersButton.setVisibility(View.GONE);
			optionSendMyPictureLayout.setVisibility(View.GONE);
			optionSendGroupPictureLayout.setVisibility(View.GONE);
			optionTransferLayout.setVisibility(View.GONE);
			optionNotificationsLayout.setVisibility(View.GONE);
			lastSeenView.setVisibility(View.GONE);
			typingView.setVisibility(View.GONE);
		}
	}

	// Makes the list background fully transparent so that the image behind it shows; the image is
	// decoded with a limit of 1440.
	protected void setConversationBackground(String imagePath)
	{
		messagesList.setBackgroundColor(0);
		backgroundImage.setImageBitmap(DataUploadTask.decodeScaledBitmap(imagePath, 1440));
	}

	protected void fetchLocation(boolean upload)
	{
		new LocationTask(this, this, upload).executeTask(new String[0]);
	}

	// Stages the file: its path goes into the view's tag and its name is shown. sendFile sends it
	// later.
	protected void attachFile(String path)
	{
		File file = new File(path);

		sendAttachmentView.setTag(path);
		sendAttachmentView.setVisibility(View.VISIBLE);
		sendAttachmentView.setText(file.getName());

		updateSecureUi();
	}

	// Sends an empty Screenshot message to the contact or group without storing it, then refreshes
	// the list.
	protected void sendScreenshot(boolean cachedVoicemail)
	{
		byte messageType = MessageType.Screenshot.getCode();

		String timestamp = DateFormatter.format(GregorianCalendar.getInstance());

		if (isGroupChat)
		{
			PhoneNumbers chatMessage = new PhoneNumbers(contactUserext, 1, "", messageType, timestamp, 5, true, "", "", TimeProvider.now(),
					0L, false, null, selfDestructSeconds);

			AttachmentSendTask task = new AttachmentSendTask(this, 0L, chatMessage, chatMessage.getMessageId(), secureMode,
					selfDestructSeconds);

			task.setGroupId(Long.valueOf(groupNumber).longValue());
			task.setGroupName(groupName);
			task.send();
		}
		else
		{
			ChatThread chatMessage = new DirectMessage(contactUserext, 1, "", messageType, timestamp, 5, true, "", "", TimeProvider.now(),
					0L, false, null, selfDestructSeconds);

			new AttachmentSendTask(this, 0L, chatMessage, chatMessage.getMessageId(), secureMode, selfDestructSeconds).send();
		}

		refreshConversation();
	}

	protected void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
	}

	public void setFloatingMenuVisible(boolean visible)
	{
		setViewVisible(floatingMenuLayout, visible);
	}

	// Clears the unread count, then closes one layer per press. An open search bar closes first;
	// toggleSearchBar returns false when closing, which ends the press there. Next come the
	// options panel, then the group menu, and finally the keyboard is hidden and the screen
	// finishes.
	protected void handleBack()
	{
		Session.setUnreadCount(Session.getGroupId(contactUserext), 0);

		// An open search bar is closed first
		if (filterLayout.getVisibility() != View.VISIBLE || toggleSearchBar())
		{
			if (messagingOptionsScroll.getVisibility() == View.VISIBLE)
			{
				messagingOptionsScroll.setVisibility(View.GONE);
			}
			else if (groupMenuLayout.getVisibility() == View.VISIBLE)
			{
				groupMenuLayout.setVisibility(View.GONE);
			}
			else
			{
				hideKeyboard();
				finish();
			}
		}
	}

	// Switches the send bar into SMS mode: light blue bar and field, no subject divider, app name
	// in the hint, SMS ticked and the part counter shown and updated. Unlike showMessageBar it
	// does not check skipNextFocus.
	protected void showSmsBar(boolean focus)
	{
		sendBarLayout.setVisibility(View.VISIBLE);
		sendBarLayout.setBackgroundColor(colorLightBlue);
		messageInput.setBackgroundColor(colorLightBlue);
		subjectDividerLayout.setVisibility(View.GONE);

		String replacementHint = Session.replaceAppName(hintSms);
		messageInput.setHint(replacementHint);
		sendSmsCheckBox.setChecked(true);
		smsCountView.setVisibility(View.VISIBLE);
		updateSmsCount();

		if (focus && !messageInput.hasFocus())
		{
			toggleKeyboard();
			messageInput.requestFocus();
		}
	}

	// A tap during playback only stops it. Otherwise it hides the keyboard and options, makes a
	// new voicemail file name for the contact and starts recording for recordingGroupId.
	protected void sendVoicemailOrGroup(boolean voicemail)
	{
		if (cancelVoicemailPlayback())
		{
			refreshConversation();
		}
		else
		{
			hideKeyboard();
			hideMessagingOptions();

			voicemailFilePath = Constants.newVoicemailFileName(contactUserext);

			DateFormatter.format(GregorianCalendar.getInstance());

			startVoicemailRecording(this, recordingGroupId, contactUserext, voicemailFilePath, voicemail);
		}
	}

	// The flag is stored per contact under NotificationsEnabled plus the address, so 0012345 uses
	// NotificationsEnabled0012345; a missing key counts as off, so the first toggle turns it on.
	protected void toggleNotifications()
	{
		String notificationKey = "NotificationsEnabled" + contactUserext;

		boolean enableNotifications;
		if (!SettingsStore.getBooleanByKey(notificationKey))
		{
			enableNotifications = true;
		}
		else
		{
			enableNotifications = false;
		}

		SettingsStore.setBooleanByKey(notificationKey, enableNotifications);

		updateNotificationIcon(enableNotifications);
	}

	// When something is near, the window goes fullscreen and the messages layout turns INVISIBLE,
	// keeping its space. Otherwise both are restored.
	public void setProximityScreenOn(boolean screenOn)
	{
		if (screenOn)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			messagesLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			messagesLayout.setVisibility(View.INVISIBLE);
		}
	}

	// showSmsBar(true) already focuses the field, so the later check runs only if focus did not
	// arrive.
	protected void showSmsInvite()
	{
		showSmsBar(true);

		if (!messageInput.hasFocus())
		{
			toggleKeyboard();
			messageInput.requestFocus();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	// Routes picker and camera results by request code. A lost contact is restored from the copy
	// each launcher saved, and without one the result is dropped with an error toast. Non-OK
	// results change nothing. Codes: 11001 camera photo, 11002 picture, 11003, 11004 video
	// capture, 11005 picked video, 11006 file, 11007 background, 11008 own picture, 11009 group
	// picture.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The userext may be missing when the activity was recreated, so use the stored one
		if (contactUserext == null)
		{
			String storedUserext = SettingsStore.getString(Setting.ContactUserext);

			if (storedUserext == null)
			{
				MainActivity.showToastError(this, errorNotFound);
				return;
			}

			contactUserext = storedUserext;
		}

		if (resultCode == Activity.RESULT_OK)
		{
			// Any successful result greys the input field first.
			messageInput.setBackgroundColor(colorLightGrey);
			if (requestCode == 11003)
			{
				messageInput.setText("LOCA");
			}
			else if (requestCode == 11001)
			{
				// Needs the name that takePhoto saved; after recreation it comes back from
				// onSaveInstanceState.
				if (savedFileName == null)
				{
					Toast.makeText(this, StringResources.errorNoData, Toast.LENGTH_SHORT).show();
					return;
				}

				scanSavedImage(savedFileName);
			}
			else if (requestCode == 11002)
			{
				if (data != null)
				{
					String imageFileString = resolveFilePath(data.getData());
					// Decoded at 220 and sent right away through showImagePreview's sendNow path.
					showImagePreview(DataUploadTask.decodeScaledBitmap(imageFileString, 220), imageFileString, true);
				}
			}
			else if (requestCode == 11008)
			{
				if (data != null)
				{
					String imageUrl = resolveFilePath(data.getData());
					// The flags passed for own (11008) and group (11009) pictures differ only in
					// the first and third booleans.
					new ProfileImageTask(this, this, imageUrl, false, true, false).executeTask((Object[]) new String[0]);
				}
			}
			else if (requestCode == 11009)
			{
				if (data != null)
				{
					String imageUrl = resolveFilePath(data.getData());
					new ProfileImageTask(this, this, imageUrl, true, true, true).executeTask((Object[]) new String[0]);
				}
			}
			else if (requestCode == 11004)
			{
				if (data != null)
				{
					// A path that cannot be resolved reaches showVideoPreview as null.
					showVideoPreview(Session.getPathFromUri(this, data.getData()), true);
				}
				else
				{
					Toast.makeText(this, StringResources.errorNoData, Toast.LENGTH_SHORT).show();
				}
			}
			else if (requestCode == 11005)
			{
				if (data != null)
				{
					// Falls back from the resolved path to the URI's own path, as resolveFilePath
					// does for pictures.
					Uri videoUri = data.getData();
					String videoFileString = videoUri.getPath();

					String tempPath = Session.getPathFromUri(this, videoUri);

					if (tempPath != null)
					{
						videoFileString = tempPath;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						String documentPath = Session.getPathFromUri(this, videoUri);

						if (documentPath != null)
						{
							videoFileString = documentPath;
						}
					}

					showVideoPreview(videoFileString, true);
				}
				else
				{
					Toast.makeText(this, StringResources.errorNoData, Toast.LENGTH_SHORT).show();
				}
			}
			else if (requestCode == 11006)
			{
				if (data != null)
				{
					Uri fileUri = data.getData();

					// Tries the resolved path, then the same lookup again, then the URI's raw
					// path; only when all of these are null does the user get the invalid file
					// toast.
					String filePath = Session.getPathFromUri(this, fileUri);

					if (filePath != null)
					{
						attachFile(filePath);
					}
					else
					{
						String legacyPath = Session.getPathFromUri(this, fileUri);
						String resolvedPath;

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || (resolvedPath = Session.getPathFromUri(this, fileUri)) == null)
						{
							resolvedPath = legacyPath;
						}

						if (resolvedPath != null)
						{
							attachFile(resolvedPath);
						}
						else
						{
							String alternatePath = data.getData().getPath();

							Session.logError(logTag, "AlternateFilePath: " + alternatePath);

							if (alternatePath != null)
							{
								attachFile(alternatePath);
							}
							else
							{
								Session.logError(logTag, "Bad filepath.");
								Toast.makeText(this, "Invalid File Name", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				else
				{
					Toast.makeText(this, StringResources.errorNoData + "1", Toast.LENGTH_SHORT).show();
				}
			}
			else if (requestCode == 11007)
			{
				if (data != null)
				{
					String imagePath = resolveFilePath(data.getData());

					// Saved as the conversation's style, so getBackgroundPath finds it on the next
					// onResume.
					Session.saveStyle(contactUserext, "ConversationBackground", imagePath);

					setConversationBackground(imagePath);
				}
				else
				{
					Toast.makeText(this, StringResources.errorNoData, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		handleBack();
	}

	// Titles are compared by reference, so only items created from these same label String objects
	// match. An unknown title returns false and the menu is passed on.
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if (item.getTitle() == callLabel)
		{
			openConversation(contactUserext);
		}
		else if (item.getTitle() == addToContactsLabel)
		{
			addToContacts();
		}
		else if (item.getTitle() == searchLabel)
		{
			toggleSearchBar();
		}
		else if (item.getTitle() == setBackgroundLabel)
		{
			pickBackground();
		}
		else
		{
			if (item.getTitle() != clearMessagesLabel)
			{
				return false;
			}

			deleteConversation();
		}

		return true;
	}

	// Sets instance first so the static helpers can reach the screen. Then restores the contact
	// and photo name, applies FLAG_SECURE for private conversations, loads strings, binds views
	// and starts the screenshot observers.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;
		preferenceWriter = new SettingsStore();

		if ((savedInstanceState != null) && (savedInstanceState.containsKey("EXTRA_CONTACT_USEREXT")))
		{
			setContactUserext(savedInstanceState.getString("EXTRA_CONTACT_USEREXT"));
		}

		if ((savedInstanceState != null) && (savedInstanceState.containsKey("SAVE_FILENAME")))
		{
			savedFileName = savedInstanceState.getString("SAVE_FILENAME");
		}

		if (Session.isConversationPrivate(contactUserext))
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

		textOff = getResources().getString(StringResourceIds.Text_Off);
		text15Seconds = getResources().getString(StringResourceIds.Text_15_Seconds);
		text30Seconds = getResources().getString(StringResourceIds.Text_30_Seconds);
		text1Minute = getResources().getString(StringResourceIds.Text_1_Minutes);
		text5Minutes = getResources().getString(StringResourceIds.Text_5_Minutes);
		text10Minutes = getResources().getString(StringResourceIds.Text_10_Minutes);
		text30Minutes = getResources().getString(StringResourceIds.Text_30_Minutes);
		text1Hour = getResources().getString(StringResourceIds.Text_1_Hour);
		setContentView(LayoutResources.messaging);

		// android.R.id.content is the root that setContentView filled, so CreateView sees the
		// whole layout.
		CreateView(findViewById(android.R.id.content));

		// Volume keys control the voice call stream while this screen is open.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		textUndelivered = getResources().getString(StringResourceIds.Text_Undelivered);
		textUnits = getResources().getString(StringResourceIds.Text_Units);
		textPleaseWait = getResources().getString(StringResourceIds.Text_Please_Wait);
		textMessageOptions = getResources().getString(StringResourceIds.Text_Message_Options);
		textDelete = getResources().getString(StringResourceIds.Text_Delete);
		textDeleteMessages = getResources().getString(StringResourceIds.Text_Delete_Messages);
		textDeleteAllMessages = getResources().getString(StringResourceIds.Text_Delete_All_Messages);
		textCancel = getResources().getString(StringResourceIds.Text_Cancel);
		textCopy = getResources().getString(StringResourceIds.Text_Copy_Text);
		textNoReply = getResources().getString(StringResourceIds.Text_No_Reply);
		textImage = getResources().getString(StringResourceIds.Text_Image);
		textVideo = getResources().getString(StringResourceIds.Text_Video);
		errorNotFound = getResources().getString(StringResourceIds.Error_Not_Found);
		selectPictureTitle = getResources().getString(StringResourceIds.Text_Select_Picture);
		selectVideoTitle = getResources().getString(StringResourceIds.Text_Select_Video);
		selectFileTitle = getResources().getString(StringResourceIds.Text_Select_File);
		screenshotTaken = getResources().getString(StringResourceIds.Text_Screenshot_Taken);
		textEnableNotifications = getResources().getString(StringResourceIds.Menu_Messaging_Enable_Notifications);
		textDisableNotifications = getResources().getString(StringResourceIds.Menu_Messaging_Disable_Notifications);
		hideConversationKeyword = getResources().getString(StringResourceIds.Text_Hide_Conversation_Keyword);
		conversationShow = getResources().getString(StringResourceIds.Text_Conversation_Show);
		conversationHidden = getResources().getString(StringResourceIds.Text_Conversation_Hidden);
		securityEnabled = getResources().getString(StringResourceIds.Text_Security_Enabled);
		securityDisabled = getResources().getString(StringResourceIds.Text_Security_Disabled);
		secureConversationText = getResources().getString(StringResourceIds.Text_Secure_Conversation);
		disableSecurityText = getResources().getString(StringResourceIds.Text_Disable_Security);
		disableSecurityConfirm = getResources().getString(StringResourceIds.Text_Disable_Security_Confirm);
		enterPasswordText = getResources().getString(StringResourceIds.Text_Enter_Password);
		enterDisablePasswordText = getResources().getString(StringResourceIds.Text_Enter_Disable_Password);
		textForward = getResources().getString(StringResourceIds.Text_Forward);
		textAddEditContact = getResources().getString(StringResourceIds.Menu_Add_Edit_Contact);
		textSendCreditTo = getResources().getString(StringResourceIds.Text_Send_Credit_To);
		textTurnLoudspeakerOn = getResources().getString(StringResourceIds.Text_Turn_Loudspeaker_On);
		textTurnLoudspeakerOff = getResources().getString(StringResourceIds.Text_Turn_Loudspeaker_Off);
		hintSms = getResources().getString(StringResourceIds.Text_Hint_SMS);

		colorWhite = getResources().getColor(ColourResources.White);
		colorLightBlue = getResources().getColor(ColourResources.LightBlue);
		colorLightGrey = getResources().getColor(ColourResources.LightGrey);
		colorSettingHeader = getResources().getColor(ColourResources.SettingHeader);
		colorTabConversations = getResources().getColor(ColourResources.TabConversations);
		colorBlack = getResources().getColor(ColourResources.Black);
		colorStatusGreen = getResources().getColor(ColourResources.StatusGreen);
		colorStatusGreenDark = getResources().getColor(ColourResources.StatusGreenDark);
		colorStatusGrey = getResources().getColor(ColourResources.StatusGrey);
		colorStatusGreyDark = getResources().getColor(ColourResources.StatusGreyDark);

		// These replace the English defaults, so the context menu shows localized titles for these
		// two items.
		addToContactsLabel = getResources().getString(StringResourceIds.Text_Add_To_Contacts);
		clearMessagesLabel = getResources().getString(StringResourceIds.Text_Delete) + " "
				+ getResources().getString(StringResourceIds.Text_Messages);

		contactFilterEdit.setTextSize(18.0F);
		contactFilterEdit.setHint("Type name or number");
		contactFilterEdit.setWidth(210);
		contactFilterEdit.setBackgroundResource(DrawableIds.edittext_activated);

		// The number is not shown for groups and e-mail conversations
		if ((StringUtils.isNotEmpty(groupName)) || ViewContactActivity.isValidEmail(contactUserext))
		{
			contactNumberView.setVisibility(View.GONE);
		}

		instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setupScreenshotObservers();
	}

	// Only the contact info bar gets a menu, with Call, Add to contacts, Search and Delete
	// messages in that order.
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo info)
	{
		if (view.getId() == ViewIds.linearLayoutContactInfo)
		{
			String[] menuOptions = { callLabel, addToContactsLabel, searchLabel, clearMessagesLabel };

			for (int i = 0; i < menuOptions.length; i++)
			{
				contextMenu.add(Menu.NONE, i, i, menuOptions[i]);
			}
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		return null;
	}

	// The menu key toggles the options panel in place of a system menu.
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		toggleOptionsMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	// Any key clears the contact filter text before normal handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		contactFilter.setFilterText("");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		onMessagesLoaded(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
	}

	// Marks the screen paused and re-arms skipNextFocus. It then saves the contact, draft, unread
	// count and SMS choice, releases audio and the sensor, stops playback, closes the message
	// cursor and stops the observers.
	@Override
	public void onPause()
	{
		paused = true;
		skipNextFocus = true;

		String userext = contactUserext;

		// The contact is put back into the intent, so onResume finds it again under ARG_USEREXT.
		getIntent().putExtra("ARG_USEREXT", userext);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Session.releaseAudioManager(audioManager);

		if (ApiSupport.requiresAudioMode())
		{
			// Audio mode goes back to normal only on devices where onResume set in-call mode.
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

		if (sensorManager != null)
		{
			sensorManager.unregisterListener(this);
		}
		else
		{
			Session.logError(logTag,
					"SensorManager was null when trying to unregister. The sensor still attached to disposed activity!");
		}

		stopVoicemail();

		draftText = messageInput.getText().toString();

		int unreadCount = countUnreadMessages();
		Session.saveConversationState(currentGroupId, unreadCount, sendSmsCheckBox.isChecked());

		if ((messagesCursor != null) && (!messagesCursor.isClosed()))
		{
			messagesCursor.close();
		}

		MainActivity.updateUnreadCounts();

		if (externalStorageObserver != null)
		{
			externalStorageObserver.stopWatching();
		}

		if (storageObserver != null)
		{
			storageObserver.stopWatching();
		}

		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	// Rebuilds the screen for the contact in the intent. It sets secure state, visible controls
	// and SMS choice, reloads the conversation and background, picks group or direct mode with its
	// avatar, attaches the sensor and audio, runs the pending action, and restarts the observers.
	@Override
	public void onResume()
	{
		String defaultFile = null;

		super.onResume();

		paused = false;

		secureMode = Session.isConversationPrivate(contactUserext);

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			if (extras.containsKey("ARG_USEREXT"))
			{
				String savedUserext = extras.getString("ARG_USEREXT");

				try
				{
					// An invalid contact finishes the activity; the rest of onResume still runs.
					setContactUserext(savedUserext);
				}
				catch (IllegalArgumentException e)
				{
					// A conversation cannot be shown without a valid userext
					finishActivity();
				}

				// Secure mode is dropped when the private key is gone
				if (secureMode && Session.getPrivateKey(contactUserext) == null)
				{
					Session.removeSecureRecipient(contactUserext);
					Session.setConversationPrivate(contactUserext, false);
					Session.resetSecureSession(contactUserext);
					refreshConversation();
				}

				secureMode = Session.isConversationPrivate(contactUserext);

				// The screen counts as active only when the intent carries a contact.
				setActive(true);

				// An opening seen notice goes out only when notices are enabled, outside lite
				// mode, and to a numeric, repliable contact.
				if (!Session.liteMode && SettingsStore.getBoolean(Setting.SendTypingAndSeen) && !Session.isNoReplyNumber(contactUserext)
						&& ViewContactActivity.isInvalidEmail(contactUserext))
				{
					sendTypingStatus(false, StringUtils.isNotEmpty(groupName));
				}
			}

			if (extras.containsKey("ARG_SEARCH_STRING"))
			{
				String searchString = extras.getString("ARG_SEARCH_STRING");

				filterEdit.setText(searchString);

				filterLayout.setVisibility(View.VISIBLE);
				floatingMenuLayout.setVisibility(View.GONE);
			}

			if (extras.containsKey("ARG_MESSAGE"))
			{
				String message = extras.getString("ARG_MESSAGE");

				messageInput.setText(message);
			}
		}

		boolean isSecureEmail = ViewContactActivity.isValidEmail(contactUserext);
		boolean isGroup = PhoneNumbers.isConference(contactUserext);
		// The secure button is offered only when the setting allows it, and never for e-mail or
		// conference contacts.
		if (SettingsStore.getBoolean(Setting.AllowSecureMessaging) && !isSecureEmail && !isGroup)
		{
			secureButton.setVisibility(View.VISIBLE);
		}
		else
		{
			secureButton.setVisibility(View.GONE);
		}

		// With no contact, the contact filter replaces the contact info bar so that one can be
		// picked.
		if (StringUtils.isEmpty(contactUserext))
		{
			contactFilter.setVisibility(View.VISIBLE);
			contactInfoLayout.setVisibility(View.GONE);
			contactNameView.setVisibility(View.GONE);
		}
		else
		{
			contactFilter.setVisibility(View.GONE);
			contactInfoLayout.setVisibility(View.VISIBLE);
		}

		if (CallRouter.chargeCalculator.isAllowed(MessageType.Sticker.getCode()))
		{
			stickerTabsLayout.setVisibility(View.VISIBLE);
			showStickersButton.setVisibility(View.VISIBLE);
		}
		else
		{
			stickerTabsLayout.setVisibility(View.GONE);
			showStickersButton.setVisibility(View.GONE);
		}

		// E-mail conversations get the subject field and lose the menu, stickers and timer.
		if (ViewContactActivity.isValidEmail(contactUserext))
		{
			showMenuButton.setVisibility(View.GONE);
			showStickersButton.setVisibility(View.GONE);
			showTimedMenuFrame.setVisibility(View.GONE);
			subjectBorderLayout.setVisibility(View.VISIBLE);
			checkContactLayout.setVisibility(View.GONE);
		}
		else
		{
			showMenuButton.setVisibility(View.VISIBLE);
			subjectBorderLayout.setVisibility(View.GONE);
			checkContactLayout.setVisibility(View.GONE);
		}

		new Thread(new UpdateConversationRunnable(this)).run();

		// The saved background is applied on every resume; a conversation without a style keeps
		// what was shown before.
		String backgroundImagePath = getBackgroundPath(contactUserext);

		if (backgroundImagePath != null)
		{
			setConversationBackground(backgroundImagePath);
		}

		if (CallRouter.chargeCalculator.isAllowed(MessageType.Sms.getCode()) && !PhoneNumbers.isConference(contactUserext))
		{
			smsLayout.setVisibility(View.GONE);
			sendSmsCheckBox.setChecked(isSmsEnabled(contactUserext));
			optionSmsButton.setEnabled(true);
		}
		else
		{
			smsLayout.setVisibility(View.GONE);
			sendSmsCheckBox.setChecked(false);
			optionSmsButton.setEnabled(false);
			optionSmsButton.setImageResource(DrawableIds.menu_pop_up_sms_disabled);
		}

		// Restores the draft unless it is empty or is the no-reply text.
		if (StringUtils.isNotEmpty(draftText) && !draftText.equalsIgnoreCase(textNoReply))
		{
			messageInput.setText(draftText);
		}

		if (SettingsStore.getBoolean(Setting.AllowSelfDestructMessaging))
		{
			showTimedMenuFrame.setVisibility(View.VISIBLE);
		}
		else
		{
			showTimedMenuFrame.setVisibility(View.GONE);
		}

		// Normalized first and then formatted; e-mail addresses skip both steps.
		contactUserext = ViewContactActivity.isValidEmail(contactUserext) ? contactUserext
				: Session.normalizePhoneNumber(contactUserext);
		contactUserext = ViewContactActivity.isValidEmail(contactUserext) ? contactUserext
				: Session.formatNumber(contactUserext, false);

		updateSecureUi();

		if (PhoneNumbers.isConference(contactUserext))
		{
			isGroupChat = true;

			optionTransferLayout.setVisibility(View.GONE);

			// groupNumber is the conference number without its leading '+' or 00. It must parse as
			// a long, because group sends call Long.valueOf on it. Direct chats set it to "-1".
			groupNumber = Session.toUserextNumber(contactUserext);

			// The pretty name does not change while the conversation is open
			groupName = contactNameView != null ? contactNameView.getText().toString() : "";

			// Contact id lookup; a non-numeric result is logged and leaves -1.
			String lookupResult = lookupContactId(this, contactUserext);
			long contactId = -1L;
			try
			{
				contactId = Long.parseLong(lookupResult);
			}
			catch (NumberFormatException e)
			{
				Session.logError(logTag, "Invalid Contact ID", e);
			}

			Bitmap bitmap;

			if (StringUtils.isNotEmpty(contactUserext))
			{
				try
				{
					bitmap = Session.loadProfilePicture(instance, Long.parseLong(Session.toUserextNumber(contactUserext)));
				}
				catch (Exception e)
				{
					Session.logError(logTag, "Error loading contacts picture for " + Session.toUserextNumber(contactUserext));
					bitmap = null;
				}
			}
			else
			{
				bitmap = null;
			}

			// Service and app user conversations have their own avatars
			int countryCode = SettingsStore.getInt(Setting.CountryCode);
			String servicePrefix = "00" + countryCode + "9991767";
			String appUserPrefix = "00" + countryCode + "9991";

			// 009991767 itself starts with 009991, so the service prefixes must be tested before
			// the app-user ones. With country code 1 the prefixes tested are 0019991767 and
			// 0019991.
			if (!contactUserext.startsWith("009991767") && !contactUserext.startsWith(servicePrefix))
			{
				if (!contactUserext.startsWith("009991") && !contactUserext.startsWith(appUserPrefix))
				{
					// For other conferences, the contacts photo is tried and then the shared group
					// avatar.
					if (bitmap == null)
					{
						bitmap = Session.loadContactPhotoDefault(this, contactId, true, true);
					}

					if (bitmap != null)
					{
						setContactImage(bitmap);
					}
					else
					{
						if (groupAvatar == null)
						{
							groupAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_group_avatar));
						}

						setContactImage(groupAvatar);
					}
				}
				else
				{
					if (appUserAvatar == null)
					{
						appUserAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.icon_app_user));
					}

					setContactImage(appUserAvatar);
				}
			}
			else
			{
				if (serviceAvatar == null)
				{
					serviceAvatar = BitmapFactory.decodeResource(getResources(), DrawableIds.customer_service_avatar);
				}

				setContactImage(serviceAvatar);
			}
		}
		else
		{
			// The transfer option shows only when balance checks are on, transfers are allowed for
			// this account and not disabled.
			if (CallRouter.chargeCalculator.balanceCheckEnabled && CallRouter.chargeCalculator.isAllowed(MessageType.CreditTransfer.getCode())
					&& !Session.creditTransferDisabled)
			{
				optionTransferLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				optionTransferLayout.setVisibility(View.GONE);
			}

			isGroupChat = false;

			groupNumber = "-1";

			groupName = "";

			String lookupResult = lookupContactId(this, contactUserext);
			long contactId = -1L;
			try
			{
				contactId = Long.parseLong(lookupResult);
			}
			catch (NumberFormatException e)
			{
				Session.logError(logTag, "Invalid Contact ID", e);
			}

			Bitmap bitmap;

			if (StringUtils.isNotEmpty(contactUserext))
			{
				try
				{
					// The contact is parsed as a long, so an e-mail address throws, is logged, and
					// falls back to the contacts photo.
					bitmap = Session.loadProfilePicture(this, Long.parseLong(contactUserext));
				}
				catch (Exception e)
				{
					Session.logError(logTag, "Error loading contacts picture for " + Session.toUserextNumber(contactUserext));
					bitmap = null;
				}
			}
			else
			{
				bitmap = null;
			}

			if (bitmap == null)
			{
				bitmap = Session.loadContactPhotoDefault(this, contactId, true, true);
			}

			if (bitmap != null)
			{
				setContactImage(bitmap);
			}
			else
			{
				// The last fallback builds an avatar from the name now shown in the header.
				contactBitmap = Session.getAvatarForNumber(contactNameView.getText().toString());
				setContactImage(contactBitmap);
			}
		}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null)
		{
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
		if (sensorManager != null)
		{
			// Registered at UI delay so onSensorChanged can blank the screen while a voicemail
			// plays near the ear.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
		}
		else
		{
			Session.logError(logTag, "Sensor manager was null when trying to attach listener!");
		}

		audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);

		if ((audioManager != null) && (ApiSupport.requiresAudioMode()))
		{
			// In-call mode is set only on devices that need it; onPause puts the mode back.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}

		Session.registerAudioManager(audioManager);

		// The icon starts from the real speakerphone state.
		updateLoudspeakerIcon(audioManager.isSpeakerphoneOn());

		// No reply numbers cannot be answered
		if (Session.isNoReplyNumber(contactUserext))
		{
			sendBarLayout.setEnabled(false);
			sendButtonLayout.setEnabled(false);
			messageInput.setEnabled(false);
			subjectInput.setEnabled(false);
			messageInput.setText(textNoReply);
			sendBarScroll.setVisibility(View.GONE);
			contactNumberView.setVisibility(View.GONE);
		}
		else
		{
			sendButtonLayout.setEnabled(true);
			messageInput.setEnabled(true);
			subjectInput.setEnabled(true);
		}

		try
		{
			// Notification counts are keyed without the leading 00, so 0012345 clears 12345.
			NotificationHelper.clearMessageCount(contactUserext.startsWith("00") ? contactUserext.replaceFirst("00", "") : contactUserext);
			NotificationHelper.cancelNotifications(this, 20, BaseNotification.phoneSuffix(contactUserext));
		}
		catch (IllegalArgumentException e)
		{
			Session.logError(logTag, "Unable to clear notifications.", e);
		}

		// The menu is reset for every action except NONE and VOICEMAIL.
		if (pendingAction != ActionType.NONE && pendingAction != ActionType.VOICEMAIL)
		{
			refreshMenuVisibility();
		}

		// Consuming the action resets it, so each request runs once even if onResume runs again.
		switch (consumePendingAction())
		{
			case NONE:
				if (Session.liteMode)
				{
					showSmsBar(false);
				}
				break;
			case MESSAGE:
				if (Session.liteMode && !ViewContactActivity.isValidEmail(contactUserext))
				{
					showSmsBar(false);
					break;
				}
				showMessageBar(true);
				break;
			case SMS:
				showSmsBar(true);
				break;
			case SMS_INVITE:
			{
				String message = Session.replaceAppName(getResources().getString(StringResourceIds.Text_SMSInvite)) + " "
						+ getResources().getString(StringResourceIds.Text_SMSInvite_Url);
				messageInput.setText(message);
				showSmsInvite();
				break;
			}
			case VOICEMAIL:
				sendVoicemailOrGroup(false);
				break;
			case TAKE_PICTURE:
				takePhoto();
				showMessageBar(false);
				break;
			case TAKE_VIDEO:
				takeVideo();
				showMessageBar(false);
				break;
			case GET_LOCATION:
				fetchLocation(false);
				showMessageBar(true);
				break;
			case SELECT_PICTURE:
				pickPicture();
				showMessageBar(false);
				break;
			case SELECT_VIDEO:
				pickVideo();
				showMessageBar(false);
				break;
			case SELECT_FILE:
				pickFile();
				showMessageBar(false);
				break;
			case SHARED_MESSAGE:
				if (extras != null && extras.containsKey("ARG_FILENAME"))
				{
					String sharedData = extras.getString("ARG_FILENAME");
					messageInput.setText(sharedData);
					showMessageBar(true);
				}
				break;
			case SHARED_FILE:
				handleSharedFile(extras != null && extras.containsKey("ARG_FILENAME") ? extras.getString("ARG_FILENAME") : defaultFile);
				showMessageBar(false);
			default:
				if (Session.liteMode)
				{
					showSmsBar(false);
				}
				break;
		}

		// The menu is built by showing it, the second call hides it again
		toggleOptionsMenu();
		toggleOptionsMenu();

		// Runs after the pending action, so lite mode hides controls the action may have shown.
		hideUnavailableControls();

		// Reapplies the contact's saved self-destruct time, which also sets selfDestructSeconds
		// for this conversation.
		refreshTimedMessageSelection();

		if (externalStorageObserver != null)
		{
			externalStorageObserver.startWatching();
		}

		if (storageObserver != null)
		{
			storageObserver.startWatching();
		}

		hideKeyboard();

		// The secure messaging tutorial opens once, for repliable numeric contacts outside the
		// 9991 ranges, and only while secure messaging is allowed.
		boolean showTutorial = getResources().getBoolean(PreferenceResources.Preference_Should_Show_Tutorial);

		boolean hasSeenTutorial = SettingsStore.getBoolean(Setting.HasSeenSecureMessagingTutorial);

		if (StringUtils.isNotEmpty(contactUserext) && !contactUserext.contains("9991") && showTutorial && !hasSeenTutorial)
		{
			boolean secureAllowed = SettingsStore.getBoolean(Setting.AllowSecureMessaging);
			if (!contactUserext.startsWith("009991") && secureAllowed)
			{
				MainActivity.instance.openSecureMessagingTutorial();
				SettingsStore.setBoolean(Setting.HasSeenSecureMessagingTutorial, true);
			}
		}
	}

	// Saves the contact and photo name so that onCreate can restore them after recreation.
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		state.putString("EXTRA_CONTACT_USEREXT", contactUserext);
		state.putString("SAVE_FILENAME", savedFileName);

		super.onSaveInstanceState(state);
	}

	// The screen blanks only while a voicemail is playing and the sensor reads 0 (something
	// close). Any other reading, no playback, or a device listed without a usable sensor keeps the
	// screen on.
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		try
		{
			if (ApiSupport.hasNoProximitySensor())
			{
				setProximityScreenOn(true);
			}
			else if ((voicemailPlayer == null) || (!voicemailPlayer.isActive()))
			{
				setProximityScreenOn(true);
			}
			else if (event.values[0] == 0.0)
			{
				// Something is close to the screen while a voicemail plays
				setProximityScreenOn(false);
			}
			else
			{
				setProximityScreenOn(true);
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Proximity Sensor Error.", e);
		}
	}

	// onStopping is empty here.
	@Override
	public void onStop()
	{
		onStopping();

		if (secureMode && isFinishing())
		{
			// Drop the adapter so the plain text is not kept in memory
			messagesList.setAdapter(null);
		}

		super.onStop();
	}

	// Opens the options panel and shows the options that fit the contact: no-reply numbers, e-mail
	// addresses, direct numbers or conferences. Secure mode then hides export, and lite mode hides
	// more. Finally the notification icon is set and the keyboard hidden.
	protected void showMessagingOptions()
	{
		messagingOptionsScroll.setVisibility(View.VISIBLE);
		subjectDividerLayout.setVisibility(View.GONE);

		if (Session.isNoReplyNumber(contactUserext))
		{
			optionGroupOptionsLayout.setVisibility(View.GONE);
			optionSendGroupPictureLayout.setVisibility(View.GONE);
			optionSendMyPictureLayout.setVisibility(View.GONE);
			optionAddContactLayout.setVisibility(View.GONE);
			optionCallLayout.setVisibility(View.GONE);
			callButton.setVisibility(View.GONE);
			optionTransferLayout.setVisibility(View.GONE);
			optionLoudspeakerLayout.setVisibility(View.VISIBLE);
			optionExportLayout.setVisibility(View.GONE);
		}
		else if (ViewContactActivity.isValidEmail(contactUserext))
		{
			optionGroupOptionsLayout.setVisibility(View.GONE);
			optionSendGroupPictureLayout.setVisibility(View.GONE);
			optionSendMyPictureLayout.setVisibility(View.GONE);
			optionAddContactLayout.setVisibility(View.GONE);
			optionCallLayout.setVisibility(View.GONE);
			callButton.setVisibility(View.GONE);
			optionTransferLayout.setVisibility(View.GONE);
			subjectDividerLayout.setVisibility(View.VISIBLE);
			optionLoudspeakerLayout.setVisibility(View.GONE);
			optionExportLayout.setVisibility(View.VISIBLE);
		}
		else if (!PhoneNumbers.isConference(contactUserext))
		{
			optionGroupOptionsLayout.setVisibility(View.GONE);
			optionSendGroupPictureLayout.setVisibility(View.GONE);
			optionAddContactLayout.setVisibility(View.VISIBLE);
			optionCallLayout.setVisibility(View.GONE);
			callButton.setVisibility(View.VISIBLE);
			optionLoudspeakerLayout.setVisibility(View.VISIBLE);
			optionExportLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			String groupKey = Session.getGroupKey(groupName);

			if (StringUtils.isNotEmpty(groupKey))
			{
				Map permissions = GroupOperation.parsePermissions(groupKey);

				if (permissions != null)
				{
					// The group picture may only be sent by a member with a role
					try
					{
						// The account's own userext is added to the virtual SIM prefixes, so the
						// group picture option also shows when only the own number has a role.
						List ownNumbers = UserAccount.getVirtualSimPrefixes();
						ownNumbers.add(String.valueOf(SettingsStore.getLong(Setting.UserExt)));

						for (String number : (List<String>) ownNumbers)
						{
							try
							{
								if (FeatureFlags.hasGroupRole((Integer) permissions.get(Long.valueOf(number).longValue())))
								{
									optionSendGroupPictureLayout.setVisibility(View.VISIBLE);
									break;
								}

								optionSendGroupPictureLayout.setVisibility(View.GONE);
							}
							catch (Exception e)
							{
								optionSendGroupPictureLayout.setVisibility(View.GONE);
							}
						}
					}
					catch (Exception e)
					{
						optionSendGroupPictureLayout.setVisibility(View.GONE);
					}
				}
			}

			optionExportLayout.setVisibility(View.VISIBLE);
			optionGroupOptionsLayout.setVisibility(View.VISIBLE);

			if (SettingsStore.getBoolean(Setting.ConferencingEnabled))
			{
				optionAddContactLayout.setVisibility(View.VISIBLE);
				optionCallLayout.setVisibility(View.GONE);
				callButton.setVisibility(View.VISIBLE);
			}
			else
			{
				optionAddContactLayout.setVisibility(View.GONE);
				optionCallLayout.setVisibility(View.GONE);
				callButton.setVisibility(View.GONE);
			}
		}

		if (secureMode)
		{
			optionExportLayout.setVisibility(View.GONE);
		}

		if (Session.liteMode)
		{
			optionSendMyPictureLayout.setVisibility(View.GONE);
			optionSendGroupPictureLayout.setVisibility(View.GONE);
			optionTransferLayout.setVisibility(View.GONE);
			optionLoudspeakerLayout.setVisibility(View.GONE);
			lastSeenView.setVisibility(View.GONE);
			typingView.setVisibility(View.GONE);
		}

		updateNotificationIcon(SettingsStore.getBooleanByKey("NotificationsEnabled" + contactUserext));

		hideKeyboard();
	}

	// Shows the options panel when it is hidden and hides it when it is shown.
	public void toggleOptionsMenu()
	{
		if (isOptionsVisible())
		{
			hideMessagingOptions();
		}
		else
		{
			showMessagingOptions();
		}
	}

	// Shows the length and part count, so 200 plain characters read 200 (2).
	public void updateSmsCount()
	{
		String message = messageInput.getText().toString();

		int parts = SmsManager.getDefault().divideMessage(message).size();

		smsCountView.setText(message.length() + " (" + parts + ")");
	}

	// Returns true only when it opened the search bar, which also focuses it, hides the floating
	// menu and toggles the keyboard. Closing it clears the search text.
	public boolean toggleSearchBar()
	{
		boolean shown = false;

		if (filterLayout.getVisibility() == View.GONE)
		{
			filterLayout.setVisibility(View.VISIBLE);
			filterLayout.requestFocus();
			floatingMenuLayout.setVisibility(View.GONE);
			toggleKeyboard();
			shown = true;
		}
		else
		{
			filterLayout.setVisibility(View.GONE);
			filterEdit.setText("");
		}

		return shown;
	}

	// Opens the delete confirmation, hides the group menu and toggles the keyboard.
	protected void showDeleteMessagesDialog()
	{
		new DeleteConversationDialog(this, this, "", StringResources.deleteMessagesConfirm).show();
		setGroupMenuVisible(false);
		toggleKeyboard();
	}

	// The contact is formatted first, then insertContact adds + when needed.
	public void addToContacts()
	{
		insertContact(Session.formatNumber(contactUserext, false), this);
	}

	// The chosen image returns under 11007, where it is saved as the conversation background.
	public void pickBackground()
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		SettingsStore.setString(Setting.ContactUserext, contactUserext);

		if (MainActivity.canResolve(intent))
		{
			startActivityForResult(Intent.createChooser(intent, StringResources.selectBackground), 11007);
		}
	}

	// Deletes every message of the contact's group, resets its unread and message counts and
	// refreshes the list. Errors are logged.
	public void deleteConversation()
	{
		try
		{
			long groupId = Session.getGroupId(contactUserext);

			dbHelper = DatabaseHelper.getInstance();
			database = dbHelper.getWritableDatabase();

			String deleteQuery = "DELETE FROM Messages WHERE GroupID=" + groupId;

			database.execSQL(deleteQuery);

			Session.setUnreadCount(groupId, 0);

			Session.setMessageCount(groupId, 0);

			refreshConversation();
		}
		catch (Exception e)
		{
			Session.logError("Session", "DeleteChatFromDb Exception", e);
		}
	}
}
