/*
 * Renders each row of a conversation list from a database cursor. It picks a layout from the row's
 * direction and message type, fills it per type, and wires click and long-click handlers that
 * resend, play, open, share or delete the message. getView moves the shared cursor to the position
 * and calls inflateMessageView. That method reads the row, or the linked message for encrypted
 * rows, inflates a view and stores its child views in the adapter's instance fields. Helpers such
 * as updateDeliveryStatus, setContactImage and bindAdvert act on those fields, so they affect the
 * row most recently inflated. The constructor fills the static colour and text fields before any
 * row is drawn, and much conversation state is read from static fields of MessagesActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.dialog.MenuDialog;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;
import com.peltadex.android.horizoncalllibrary.sending.GroupInvite;
import com.peltadex.android.horizoncalllibrary.sticker.Sticker;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.LabelButton;
import com.peltadex.android.horizoncalllibrary.sending.AttachmentSendTask;
import com.peltadex.android.horizoncalllibrary.sending.EmailSendTask;
import com.peltadex.android.horizoncalllibrary.sending.SmsSendTask;
import com.peltadex.android.horizoncalllibrary.viewprofile.CircleProgressBar;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailAction;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The Class MessageListAdapter.
 */
public class MessageListAdapter extends CursorAdapter implements Filterable {

	/** The activity. */
	protected MessagesActivity activity = null;

	/** The contact bitmap. */
	protected static Bitmap contactBitmap = null;

	/** The min interval. */
	protected int minInterval = 300;

	/** The is picture. */
	protected boolean isPicture = false;

	/** The colour black. */
	protected static int colorBlack;

	/** The colour white. */
	protected static int colorWhite;

	/** The colour tab. */
	protected static int colorTab;

	/** The colour of the failed delivery text. */
	protected static int colorFailed;

	/** The delivery text of a message marked received (status 9). */
	protected static String receivedStatusText;

	/** The label of the share button in the message menu. */
	protected static String shareLabel;

	/** The pattern matching phone numbers in message text. */
	private static String phonePattern = "[\\+\\d#]+[\\d() #-]{3,}[\\d]+";

	/** The list dialog for the message menu. */
	protected MenuDialog listDialog;

	/** The layout for row containing message */
	LinearLayout messageLayout;

	/** The layout for the send button. */
	LinearLayout sendLayout;

	/** The layout for the play button. */
	LinearLayout playLayout;

	/** The layout for the message info. */
	LinearLayout infoLayout;

	/** The progress bar shown while sending. */
	ProgressBar sendingProgress;

	/** The progress bar showing percentage played. */
	ProgressBar playbackProgress;

	/** The contact picture. */
	ImageView contactImage;

	/** The delivery status. */
	TextView deliveryStatus;

	/** The details. */
	TextView details;

	/** The message text. */
	TextView messageText;

	/** The play time. */
	TextView playTime;

	/** The picture button. */
	ImageButton pictureButton;

	/** The video view. */
	VideoView videoView;

	/** The location image. */
	ImageView locationImage;

	/** The attachment image. */
	ImageView attachmentImage;

	/** The loudspeaker button. */
	Button loudspeakerButton;

	/** The countdown progress. */
	CircleProgressBar countdownProgress;

	/** The inflater. */
	protected LayoutInflater inflater = null;

	/**
	 * Instantiates a new message list adapter.
	 * 
	 * @param activity
	 *            the activity
	 * @param cursor
	 *            the cursor
	 */
	public MessageListAdapter(MessagesActivity activity, Cursor cursor) {

		// Flags 0 asks CursorAdapter for neither automatic requery nor a content observer, so the
		// list changes only when the cursor is swapped or the activity refreshes it.
		super(activity, cursor, 0);
		this.activity = activity;
		// The inflater is created once here and reused by inflateMessageView for every row.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// These colours and strings are static, so each new adapter overwrites them with values
		// from its own activity's resources, and every instance shares the latest values.
		MessageListAdapter.colorBlack = activity.getResources().getColor(
				ColourResources.Black);
		MessageListAdapter.colorWhite = activity.getResources().getColor(
				ColourResources.White);
		MessageListAdapter.colorTab = activity.getResources().getColor(
				ColourResources.TabConversations);
		MessageListAdapter.colorFailed = activity.getResources().getColor(
				ColourResources.Red);
		MessageListAdapter.receivedStatusText = activity.getResources().getString(
				StringResourceIds.Text_Received);
		MessageListAdapter.shareLabel = activity.getResources().getString(
				StringResourceIds.Text_Share);
	}

	/**
	 * Update delivery status.
	 * 
	 * @param direction
	 *            the direction
	 * @param ackCount
	 *            the ack count
	 * @param readMessage
	 *            the read message
	 */
	private void updateDeliveryStatus(int direction, int ackCount,
			boolean readMessage) {

		// Only directions 1 and 3 get a status, and other directions leave the layout's default
		// text. A positive ackCount shows the delivered text, with the count appended when above
		// one. For example, ackCount 3 gives the delivered text followed by " (3) ". With no acks,
		// the third argument selects the awaiting text, and ackCount -1 selects the failed text in
		// red. Callers pass a computed condition as that argument, such as ackCount 0 with status
		// 0, rather than the row's read flag.
		if (deliveryStatus != null) {
			if (direction == 1
					|| direction == 3) {
				if (ackCount > 0) {
					deliveryStatus
							.setText(ackCount > 1 ? StringResources.deliveredText + " ("
									+ ackCount + ") " : StringResources.deliveredText);
				} else {
					if (readMessage) {
						deliveryStatus.setText(StringResources.awaitingText);
					} else if (ackCount == -1) {
						deliveryStatus.setText(StringResources.failedText);
						// Only this row's text view turns red. Rows in directions 0 to 3 are
						// freshly inflated on every bind, so the colour does not carry over to
						// another message.
						deliveryStatus.setTextColor(MessageListAdapter.colorFailed);
					}
				}
			}
		}
	}

	/**
	 * Handle message click.
	 * 
	 * @param view
	 *            the clicked view
	 * @param messageId
	 *            the message id
	 * @param address
	 *            the address
	 * @param body
	 *            the body
	 * @param type
	 *            the type
	 * @param messageStatus
	 *            the message status
	 * @param direction
	 *            the direction
	 * @param readMessage
	 *            the read message
	 * @param reference
	 *            the reference
	 */
	final void handleMessageClick(View view, int messageId, String address,
			final String body, final byte type, int messageStatus,
			int direction, boolean readMessage, final String reference) {

		// Clicks are dropped while the session is busy or within 1000 ms of the last accepted
		// click. elapsedRealtime is monotonic, so changes to the wall clock do not affect the gap.
		// lastClickTime is shared by all rows, so a quick click on a different row is also
		// ignored.
		if (Session.isBusy()
				|| SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		// cancelVoicemailPlayback is always called first. The resend logic runs when that call
		// returns false, and for voice mail rows it runs whatever the call returns.
		if (!MessagesActivity.cancelVoicemailPlayback()
				|| type == MessageType.VoiceMail.getCode()) {
			if (type == MessageType.Text.getCode()
					|| type == MessageType.EmailTo.getCode()) {
				// Only status 4 triggers a resend. getStatusResourceId also gives status 6 the
				// send icon, but clicking such a row does nothing here.
				if (messageStatus == 4) {
					// The list is refreshed before the send task is built, so the row can redraw
					// before the upload starts.
					MessagesActivity.refreshMessages();
					long messageLinkId = Session.getMessageLinkId(messageId);
					EmailSendTask emailSendTask = new EmailSendTask(activity,
							MessagesActivity.messagesList, messageId,
							address, body, type, "", messageLinkId,
							MessagesActivity.secureMode,
							MessagesActivity.selfDestructSeconds);
					// In a group chat the send is tagged with the group. groupNumber is parsed as
					// a long, and -1 is used when it is empty.
					if (MessagesActivity.isGroupChat) {
						emailSendTask
								.setGroupId(StringUtils
										.isNotEmpty(MessagesActivity.groupNumber) ? Long
										.parseLong(MessagesActivity.groupNumber) : -1);
						emailSendTask.setGroupName(MessagesActivity.groupName);
					} else if (ViewContactActivity
							.isValidEmail(MessagesActivity.contactUserext)) {
						emailSendTask
								.setEmailTo(MessagesActivity.contactUserext);
						emailSendTask.setEmailSubject(body.split("\n")[0]);
					}
					emailSendTask.send();
				}
			} else if (type == MessageType.Sms.getCode()) {
				if (messageStatus == 4) {
					MessagesActivity.refreshMessages();
					// An SMS is resent with its part count taken from countSmsParts on the same
					// body.
					new SmsSendTask(activity, MessagesActivity.messagesList,
							messageId, address, body, "",
							MessagesActivity.countSmsParts(body)).send();
				}
			} else if (type == MessageType.VoiceMail.getCode()) {
				// Waits one second and then cancels playback a second time before any resend. An
				// interrupt ends the wait early and sets the thread's interrupt flag again so
				// callers can still see it.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				MessagesActivity.cancelVoicemailPlayback();
				// Only an outgoing voice mail (direction 1) in status 4 is resent. Its stored
				// reference is looked up again from the session instead of using the cursor's
				// reference.
				if (direction == 1
						&& messageStatus == 4) {
					String voicemailReference = Session
							.getMessageReference(messageId);
					long messageLinkId = Session.getMessageLinkId(messageId);
					MessagesActivity.sendVoicemail(messageId,
							voicemailReference, new VoicemailEntry(
									voicemailReference,
									VoicemailAction.OUTBOUND), messageLinkId);
				}
			} else if (type == MessageType.Sticker.getCode()) {
				if (messageStatus == 4) {
					MessagesActivity.refreshMessages();
					long messageLinkId = Session.getMessageLinkId(messageId);
					DataUploadTask dataUploadTask = new AttachmentSendTask(
							activity, MessagesActivity.messagesList,
							messageId, address, body, type, reference, "",
							messageLinkId, MessagesActivity.secureMode,
							MessagesActivity.selfDestructSeconds);
					if (MessagesActivity.isGroupChat) {
						dataUploadTask
								.setGroupId(StringUtils
										.isNotEmpty(MessagesActivity.groupNumber) ? Long
										.parseLong(MessagesActivity.groupNumber) : -1);
						dataUploadTask.setGroupName(MessagesActivity.groupName);
					}

					// The sticker name joins the reference's last two path segments with no
					// separator. For example, "/files/stickers/pack7/smile" gives "pack7smile".
					// The reference needs at least two segments, or the index into folders goes
					// out of range.
					String[] folders = reference.split("/");
					String folderName = folders[folders.length - 1];
					folderName = folders[folders.length - 2] + folderName;

					dataUploadTask.setSticker(new Sticker(folderName));

					dataUploadTask.send();
				}
			} else if (type == MessageType.Jpeg.getCode()
					|| type == MessageType.Png.getCode()
					|| type == MessageType.Mp4.getCode()
					|| type == MessageType.Binary.getCode()
					|| type == MessageType.GpsCoords.getCode()) {
				if (messageStatus == 4) {
					MessagesActivity.refreshMessages();
					long messageLinkId = Session.getMessageLinkId(messageId);
					DataUploadTask dataUploadTask = new AttachmentSendTask(
							activity, MessagesActivity.messagesList,
							messageId, address, body, type, reference, "",
							messageLinkId, MessagesActivity.secureMode,
							MessagesActivity.selfDestructSeconds);
					if (MessagesActivity.isGroupChat) {
						dataUploadTask
								.setGroupId(StringUtils
										.isNotEmpty(MessagesActivity.groupNumber) ? Long
										.parseLong(MessagesActivity.groupNumber) : -1);
						dataUploadTask.setGroupName(MessagesActivity.groupName);
					}
					dataUploadTask.send();
				}
			}
		}
	}

	/**
	 * Gets the status resource id.
	 *
	 * @param messageStatus the message status
	 * @param readMessage the read message
	 * @return the status resource id
	 */
	public int getStatusResourceId(int messageStatus, boolean readMessage) {

		// Maps a status to a button drawable: 0 gives play, 1 gives delete, 2 and 3 give
		// recording, and 4 and 6 give send. Any other status gives 0. Callers pass the result to
		// setBackgroundResource, where 0 removes the background.
		if (messageStatus == 0) {
			return DrawableIds.play;
		} else if (messageStatus == 1) {
			return DrawableIds.delete;
		} else if (messageStatus == 2) {
			return DrawableIds.recording;
		} else if (messageStatus == 3) {
			return DrawableIds.recording;
		} else if (messageStatus == 4
				|| messageStatus == 6) {
			return DrawableIds.send;
		}
		return 0;
	}

	/**
	 * To spannable.
	 * 
	 * @param context
	 *            the context
	 * @param text
	 *            the text
	 * @return the spannable
	 */
	public Spannable toSpannable(Context context, CharSequence text) {

		// Wraps the text in a new Spannable from the shared factory so that inflateMessageView can
		// attach clickable spans to it.
		Spannable sText = MessageListAdapter.spannableFactory.newSpannable(text);

		return sText;
	}

	/** The Constant spannableFactory. */
	protected final static Spannable.Factory spannableFactory = Spannable.Factory
			.getInstance();

	/**
	 * Inflate message view.
	 * 
	 * @param cursor
	 *            the cursor
	 * @param converView
	 *            the conver view
	 * @param parent
	 *            the parent
	 * @return the view
	 */
	@SuppressLint("NewApi")
	protected View inflateMessageView(Cursor cursor, View converView,
			ViewGroup parent) {

		View messageView = converView;

		// getColumnIndex returns -1 for a column the query does not include, so every index here
		// is taken as it comes.
		int idIndex = cursor.getColumnIndex("_id");
		int directionIndex = cursor.getColumnIndex("Direction");
		int messageIndex = cursor.getColumnIndex("Message");
		int typeIndex = cursor.getColumnIndex("Type");
		int dateIndex = cursor.getColumnIndex("Date");
		int timeIndex = cursor.getColumnIndex("Data2");
		int statusIndex = cursor.getColumnIndex("Status");
		int readIndex = cursor.getColumnIndex("Is_New");
		int referenceIndex = cursor.getColumnIndex("Reference");
		int headerIdIndex = cursor.getColumnIndex("HeaderId");
		int messageIdIndex = cursor.getColumnIndex("MessageId");
		int isCarbonCopyIndex = cursor.getColumnIndex("Is_CarbonCopy");
		int ackCountIndex = cursor.getColumnIndex("AckCount");
		int linkIdIndex = cursor.getColumnIndex("LinkID");
		int ackCountTTL = cursor.getColumnIndex("TTLDuration");
		int ackCountTS = cursor.getColumnIndex("TTLTimeStamp");
		int sender = -1;

		// Reference2 holds the sender in group rows. The throwing lookup is caught so that sender
		// stays -1 and reference2 stays empty when the column is absent.
		try {
			sender = cursor.getColumnIndexOrThrow("Reference2");
		} catch (IllegalArgumentException ex) {
			// The column is not present in every query
		}

		// These values always come from the cursor row, even when the display fields below are
		// taken from a linked message.
		int messageId = cursor.getInt(idIndex);
		int messageStatus = cursor.getInt(statusIndex);
		int ackCount = cursor.getInt(ackCountIndex);
		String linkId = cursor.getString(linkIdIndex);
		int ttlDuration = cursor.getInt(ackCountTTL);
		String timeStamp = cursor.getString(ackCountTS);
		byte messageType = (byte) cursor.getInt(typeIndex);

		String reference2 = "";
		if (sender > -1) {
			reference2 = (cursor.getString(sender));
		}
		if (linkIdIndex > -1) {
			linkId = cursor.getString(linkIdIndex);
		}

		// A row with no TTL timestamp keeps timeRemaining at 0, so no countdown timer is started
		// for it at the end of the method.
		int timeRemaining = 0;
		if (StringUtils.isNotEmpty(timeStamp)) {
			timeRemaining = DateFormatter.getSecondsRemaining(timeStamp);
		}

		String date;
		String time;
		String body;
		int direction;
		byte subject;
		boolean readMessage;
		long conversationHeaderId;
		String reference;
		boolean isCarbonCopy;
		DirectMessage linkMessage = null;
		// LinkID must parse as an int. A non-numeric value leaves linkMessage null, as does an
		// empty one.
		if (StringUtils.isNotEmpty(linkId)) {
			try {
				linkMessage = Session.getLinkedMessage(Integer.valueOf(linkId));
			} catch (NumberFormatException ex) {
				linkMessage = null;
			}
		}
		// For an encrypted row with a linked message, every display field comes from that message.
		// subject then becomes the inner message's type while messageType stays Encrypted. The
		// layout choice below keys mostly on messageType, and the content branches key on subject.
		if (messageType == MessageType.Encrypted.getCode() && linkMessage != null) {
			direction = linkMessage.getDirection();
			body = linkMessage.getBody();
			subject = linkMessage.getType();
			date = linkMessage.getDate();
			time = linkMessage.getTime();
			readMessage = linkMessage.isNew();
			reference = linkMessage.getReference();
			linkMessage.getMessageId();
			conversationHeaderId = linkMessage.getHeaderId();
			isCarbonCopy = linkMessage.isCarbonCopy();
		} else {
			// For a plain row, subject equals messageType because both are read from the Type
			// column.
			direction = cursor.getInt(directionIndex);
			body = cursor.getString(messageIndex);
			subject = (byte) cursor.getInt(typeIndex);
			date = cursor.getString(dateIndex);
			time = cursor.getString(timeIndex);
			readMessage = DateFormatter.toBoolean(cursor.getInt(readIndex));
			reference = cursor.getString(referenceIndex);
			cursor.getLong(messageIdIndex);
			conversationHeaderId = cursor.getLong(headerIdIndex);
			isCarbonCopy = cursor.getInt(isCarbonCopyIndex) != 0 ? true : false;
		}

		// isPicture is an instance field overwritten on every bind, so it only reflects the row
		// being inflated at that moment.
		isPicture = messageType == MessageType.Jpeg.getCode()
				|| messageType == MessageType.Png.getCode()
				|| messageType == MessageType.Mp4.getCode() ? true : false;

		// Directions 0 and 2 use the "from" layouts, except carbon copies, which use the matching
		// "to" layouts. Directions 1 and 3 use the "to" layouts. Any other direction keeps the
		// view passed in instead of inflating one.
		switch (direction) {
		case 0:
			if (isPicture) {
				messageView = isCarbonCopy ? inflater.inflate(
						LayoutResources.message_picture_to_listitem, parent,
						false) : inflater.inflate(
						LayoutResources.message_picture_from_listitem, parent,
						false);
			} else if (messageType == MessageType.VoiceMail.getCode()) {
				messageView = isCarbonCopy ? inflater.inflate(
						LayoutResources.voicemail_to_listitem, parent, false)
						: inflater.inflate(
								LayoutResources.voicemail_from_listitem,
								parent, false);
			} else if (messageType == MessageType.GroupManagement.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.message_invite_listitem, parent, false);
			} else if (messageType == MessageType.Sticker.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.message_sticker_from_listitem, parent,
						false);
			} else if (messageType == MessageType.Advert.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.advert_messaging, parent, false);
			} else if (messageType == MessageType.GroupDetails.getCode()
					|| subject == MessageType.Screenshot.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.message_group_admin_listitem, parent,
						false);
			} else if (messageType == MessageType.EmailFrom.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.message_email_from_listitem, parent,
						false);
			} else if (messageType == MessageType.Encrypted.getCode()) {
				// Encrypted rows choose the voice mail variant by the inner message type, which
				// the linked message supplied.
				if (subject == MessageType.VoiceMail.getCode()) {
					messageView = inflater
							.inflate(
									LayoutResources.encrypted_voicemail_from_listitem,
									parent, false);
				} else {
					messageView = inflater
							.inflate(
									LayoutResources.message_encrypted_from_listitem,
									parent, false);
				}
			} else {
				messageView = isCarbonCopy ? inflater.inflate(
						LayoutResources.message_to_listitem, parent, false)
						: inflater.inflate(
								LayoutResources.message_from_listitem, parent,
								false);
			}
			break;
		case 1:
			if (isPicture) {
				messageView = inflater.inflate(
						LayoutResources.message_picture_to_listitem, parent,
						false);
			} else if (messageType == MessageType.Sticker.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.message_sticker_to_listitem, parent,
						false);
			} else if (messageType == MessageType.VoiceMail.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.voicemail_to_listitem, parent, false);
			} else if (messageType == MessageType.GroupDetails.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.message_group_admin_listitem, parent,
						false);
			} else if (messageType == MessageType.EmailTo.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.message_email_to_listitem, parent,
						false);
			} else if (messageType == MessageType.Sms.getCode()) {
				messageView = inflater.inflate(
						LayoutResources.message_sms_to_listitem, parent, false);
			} else if (messageType == MessageType.Encrypted.getCode()) {
				if (subject == MessageType.VoiceMail.getCode()) {
					messageView = inflater
							.inflate(
									LayoutResources.encrypted_voicemail_to_listitem,
									parent, false);
				} else {
					messageView = inflater
							.inflate(
									LayoutResources.message_encrypted_to_listitem,
									parent, false);
				}
			} else {
				messageView = inflater.inflate(
						LayoutResources.message_to_listitem, parent, false);
			}
			break;
		case 2:
			messageView = isCarbonCopy ? inflater.inflate(
					LayoutResources.message_sms_to_listitem, parent, false)
					: inflater.inflate(
							LayoutResources.message_sms_from_listitem, parent,
							false);
			break;
		case 3:
			messageView = inflater.inflate(
					LayoutResources.message_sms_to_listitem, parent, false);
			break;
		}

		// findViewById returns null when the chosen layout lacks an id. deliveryStatus, details,
		// countdownProgress and locationImage are null-checked in some paths. Others, such as
		// sendingProgress, playbackProgress, messageLayout, sendLayout, playLayout, messageText,
		// pictureButton, videoView and attachmentImage, are used directly, so every row layout
		// must contain them.
		messageLayout = (LinearLayout) messageView
				.findViewById(ViewIds.linearLayoutMessage);
		sendLayout = (LinearLayout) messageView
				.findViewById(ViewIds.linearLayoutSendMessage);
		playLayout = (LinearLayout) messageView
				.findViewById(ViewIds.linearLayoutPlayMessage);
		infoLayout = (LinearLayout) messageView
				.findViewById(ViewIds.linearLayoutInfo);
		messageText = (TextView) messageView
				.findViewById(ViewIds.textViewMessage);
		deliveryStatus = (TextView) messageView
				.findViewById(ViewIds.textViewDeliveryStatus) == null ? null
				: (TextView) messageView
						.findViewById(ViewIds.textViewDeliveryStatus);
		sendingProgress = (ProgressBar) messageView
				.findViewById(ViewIds.progressBarSending);
		playbackProgress = (ProgressBar) messageView
				.findViewById(ViewIds.progressBarPlayback);
		details = (TextView) messageView
				.findViewById(ViewIds.textViewDetails);
		contactImage = (ImageView) messageView
				.findViewById(ViewIds.imageViewContact);
		pictureButton = (ImageButton) messageView
				.findViewById(ViewIds.imageButtonPicture);
		videoView = (VideoView) messageView
				.findViewById(ViewIds.videoViewVideo);
		playTime = (TextView) messageView
				.findViewById(ViewIds.textViewPlayTime);
		attachmentImage = (ImageView) messageView
				.findViewById(ViewIds.imageViewAttachment);
		locationImage = (ImageView) messageView
				.findViewById(ViewIds.imageViewLocation);
		loudspeakerButton = (Button) messageView
				.findViewById(ViewIds.buttonLoudspeaker);
		countdownProgress = (CircleProgressBar) messageView
				.findViewById(ViewIds.progressBarCountdown);
		// A maximum of 100 lets playback progress be set as a percentage.
		playbackProgress.setMax(100);
		if (countdownProgress != null) {
			// The countdown ring appears only for messages with a TTL duration. Layouts without
			// the ring skip this step.
			if (ttlDuration > 0) {
				countdownProgress.setVisibility(View.VISIBLE);
			} else {
				countdownProgress.setVisibility(View.GONE);
			}
		}
		// The conversation address is captured now, so later clicks use the contact that was open
		// when the row was bound.
		final String addressCopy = MessagesActivity.contactUserext;

		Spannable spannableText;
		sendingProgress.setVisibility(View.GONE);

		// Binary rows and rows without a body skip link detection and get empty text. Otherwise
		// each phone-number match becomes a clickable span that opens QuickContactChooserActivity
		// with the matched text.
		if (body != null && subject != MessageType.Binary.getCode()) {
			spannableText = toSpannable(activity, body);
			// The pattern needs at least five characters. For example, "12345" matches but "1234"
			// does not, and "+44 20 7946 0000" matches as a whole, spaces included.
			Matcher m = Pattern.compile(MessageListAdapter.phonePattern)
					.matcher(body);
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				int flags = spannableText.getSpanFlags(m);
				// Each match captures its own final string, so every span dials the number it
				// covers rather than the last one found.
				final String number = body.substring(start, end);

				ClickableSpan keySpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {

						Intent intent = new Intent(MainActivity.instance,
								QuickContactChooserActivity.class);
						intent.putExtra("numberToCall", number);
						activity.startActivity(intent);
					}
				};

				spannableText.setSpan(keySpan, start, end, flags);
			}

			// LinkMovementMethod is what makes clickable spans and auto-links respond to taps. The
			// auto-link mask applies to text set on the view afterwards.
			messageText.setMovementMethod(LinkMovementMethod.getInstance());
			messageText.setAutoLinkMask(Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
		} else {
			spannableText = new SpannableStringBuilder("");
		}
		Date currentDate = new Date();
		Date dateTime = new Date();
		// dateTimeString is formatted from the row's own date and time. description uses the
		// conversation header id as a timestamp when one is present and falls back to
		// dateTimeString when the id is 0.
		final String dateTimeString = MessagesActivity.formatDateTime(date, time, currentDate);
		final String description = conversationHeaderId == 0 ? dateTimeString
				: MessagesActivity.formatTimestamp(conversationHeaderId, dateTime);

		int sendReceived = SettingsStore
				.getInt(Setting.SendReceivedDelta);
		boolean differentDay = !MessagesActivity.isSameDay(dateTime);
		if ((currentDate.getTime() - dateTime.getTime() <= sendReceived && currentDate
				.getTime() < dateTime.getTime())) {
		}
		String detailsText;
		// For incoming rows on a different day only the description shows. On the same day it
		// appears as "dateTimeString (description)". Outgoing rows show dateTimeString with a
		// leading space.
		if (direction == 0) {
			detailsText = differentDay ? description : dateTimeString + " ("
					+ description + ")";
		} else {
			detailsText = " " + dateTimeString;
		}
		if (details != null) {
			details.setText(detailsText);
		}

		// Set Contact image
		if (direction == 0
				|| direction == 2) {
			int countryCode = SettingsStore
					.getInt(Setting.CountryCode);
			// The prefixes are built with the stored country code. For example, code 44 gives
			// secondLineSupportNumber "00449991767" and messagingNumber "00449991".
			String secondLineSupportNumber = "00" + countryCode + "9991767";
			String messagingNumber = "00" + countryCode + "9991";
			// The longer prefixes must be tested first, because an address starting with
			// "009991767" also starts with "009991" and would otherwise get the app-user avatar.
			// Addresses matching neither group get no image in this step.
			if (!MessagesActivity.contactUserext.startsWith("009991767")
					&& !MessagesActivity.contactUserext.startsWith(secondLineSupportNumber)) {
				if (MessagesActivity.contactUserext.startsWith("009991")
						|| MessagesActivity.contactUserext.startsWith(messagingNumber)) {
					// Both avatars are decoded once and cached in static MessagesActivity fields,
					// so later rows reuse the same bitmap.
					if (MessagesActivity.appUserAvatar == null) {
						MessagesActivity.appUserAvatar = Session
								.toCircleBitmap(BitmapFactory.decodeResource(
										activity.getResources(),
										DrawableIds.icon_app_user));
					}
					setContactImage(MessagesActivity.appUserAvatar);
				}
			} else {
				if (MessagesActivity.serviceAvatar == null) {
					MessagesActivity.serviceAvatar = BitmapFactory.decodeResource(
							activity.getResources(),
							DrawableIds.customer_service_avatar);
				}
				setContactImage(MessagesActivity.serviceAvatar);

			}
			contactImage.setVisibility(View.VISIBLE);

			// Group rows without a sender in reference2 skip this whole block and keep whatever
			// avatar was set above.
			if (MessagesActivity.isGroupChat) {
				if (StringUtils.isNotEmpty(reference2)) {

					// When the conversation itself has a group address, details are prefixed with
					// the group name. Otherwise the sender's formatted number is used, except that
					// numbers formatted with a leading "999" or "+999" get no prefix and no
					// number-based avatar.
					if (Session.isGroupAddress(MessagesActivity.contactUserext)) {
						details.setText(MessagesActivity.groupName + " - "
								+ detailsText);
					} else {
						String longFormat = Session.formatNumber(
								reference2, false);
						if (longFormat.startsWith("999")
								|| longFormat.startsWith("+999")) {
							details.setText(detailsText);
						} else {
							String number = Session.formatNumber(
									reference2, false);
							details.setText(number + " - " + detailsText);
							setContactImage(Session.getAvatarForNumber(number));
						}
					}

					// Group detail and screenshot rows skip the photo lookup. Other rows try the
					// sender's profile picture by contact id first, then the default contact photo
					// for the id from lookupContactId. A contact value that is not numeric is
					// logged and leaves contactId at -1.
					if (subject != MessageType.GroupDetails.getCode()
							&& subject != MessageType.Screenshot.getCode()) {

						String contact = MessagesActivity.lookupContactId(activity,
								reference2);
						long contactId = -1;
						try {
							contactId = Long.parseLong(contact);
						} catch (NumberFormatException ex) {
							Session.logError(
									MessagesActivity.logTag,
									"Invalid Contact ID", ex);
						}
						Bitmap picture = null;
						if (StringUtils.isNotEmpty(reference2)) {
							try {
								picture = Session
										.loadProfilePicture(
												activity,
												Long.parseLong(Session
														.getContactId(reference2)));
							} catch (Exception ex) {
								Session.logWarning(MessagesActivity.logTag,
										"Error loading contacts picture for "
												+ Session.getContactId(reference2));
							}
						}
						if (picture == null) {
							picture = Session.loadContactPhotoDefault(activity,
									contactId, true, true);
						}
						if (picture != null) {
							setContactImage(picture);
						}

					}
					// The static contactBitmap, when set, replaces any picture chosen above for
					// every group row with a sender.
					if (MessageListAdapter.contactBitmap != null) {
						setContactImage(MessageListAdapter.contactBitmap);
					} else {
						if (!MessagesActivity.isGroupChat) {
							setContactImage(Session
									.toCircleBitmap(BitmapFactory.decodeResource(
											activity.getResources(),
											DrawableIds.default_avatar)));
						}
					}
					contactImage.setVisibility(View.VISIBLE);
				}
			} else {
				// In a one-to-one chat the profile picture is loaded by parsing the conversation
				// address itself as a long. Any failure is logged as a warning and falls through
				// to the default contact photo.
				String contact = MessagesActivity.lookupContactId(
						activity, MessagesActivity.contactUserext);
				long contactId = -1;
				try {
					contactId = Long.parseLong(contact);
				} catch (NumberFormatException ex) {
					Session.logError(MessagesActivity.logTag,
							"Invalid Contact ID", ex);
				}
				Bitmap picture = null;
				if (StringUtils.isNotEmpty(MessagesActivity.contactUserext)) {
					try {
						picture = Session.loadProfilePicture(activity,
								Long.parseLong(MessagesActivity.contactUserext));
					} catch (Exception ex) {
						Session.logWarning(
								MessagesActivity.logTag,
								"Error loading contacts picture for "
										+ Session
												.getContactId(MessagesActivity.contactUserext));
					}
				}

				if (picture == null) {
					picture = Session.loadContactPhotoDefault(activity,
							contactId, true, true);

				}

				if (picture != null) {
					setContactImage(picture);
				} else {
					// With no photo at all, the avatar is derived from the text currently shown in
					// the contact name view. It is stored in MessagesActivity.contactBitmap, so it
					// replaces the value left by the previous row.
					MessagesActivity.contactBitmap = Session
							.getAvatarForNumber(MessagesActivity.contactNameView.getText().toString());
					setContactImage(MessagesActivity.contactBitmap);
				}
				contactImage.setVisibility(View.VISIBLE);
			}
		}

		// These captures freeze this row's values for the listeners below. The cursor moves on to
		// other rows, so reading it at click time would give the wrong message.
		final String bodyCopy = body;
		final int messageIdCopy = messageId;
		final boolean readMessageCopy = readMessage;
		final String referenceCopy = reference;
		final String reference2Copy = reference2;

		// The row area routes to voice mail playback, and handleVoiceMailPlay returns early for
		// types other than voice mail and advert. The address passed as its reference is ignored
		// because that method looks the reference up again.
		messageLayout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						handleVoiceMailPlay(view, messageIdCopy, addressCopy,
								subject, messageStatus, direction,
								readMessageCopy);
					}
				});

		// The send button and the message text both lead to handleMessageClick, which resends only
		// rows in status 4.
		sendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				handleMessageClick(view, messageIdCopy, addressCopy,
						bodyCopy, subject, messageStatus, direction,
						readMessageCopy, referenceCopy);
			}
		});

		messageText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				handleMessageClick(view, messageIdCopy, addressCopy, bodyCopy,
						subject, messageStatus, direction, readMessageCopy,
						referenceCopy);
			}
		});

		// Every long-press target opens the same menu. reference2 goes in as the sender, which
		// decides whether the menu's contact button can open a contact.
		messageLayout
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {

						showMessageMenu(messageIdCopy, bodyCopy,
								readMessageCopy, subject, direction,
								reference2Copy, referenceCopy, messageType);
						return true;
					}
				});

		messageText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				showMessageMenu(messageIdCopy, bodyCopy, readMessageCopy, subject,
						direction, reference2Copy, referenceCopy, messageType);
				return true;
			}
		});

		sendLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				showMessageMenu(messageIdCopy, bodyCopy, readMessageCopy, subject,
						direction, reference2Copy, referenceCopy, messageType);
				return true;
			}
		});

		// The play area always passes the voice mail type, whatever the row's own type. That makes
		// handleVoiceMailPlay try playback even for rows whose type would otherwise make it return
		// early.
		playLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				handleVoiceMailPlay(view, messageIdCopy, referenceCopy,
						MessageType.VoiceMail.getCode(), messageStatus,
						direction, readMessageCopy);
			}
		});

		playLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				showMessageMenu(messageIdCopy, bodyCopy, readMessageCopy, subject,
						direction, reference2Copy, referenceCopy, messageType);
				return true;
			}
		});

		pictureButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				showMessageMenu(messageIdCopy, bodyCopy, readMessageCopy, subject,
						direction, reference2Copy, referenceCopy, messageType);
				return true;
			}
		});

		videoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				showMessageMenu(messageIdCopy, bodyCopy, readMessageCopy, subject,
						direction, reference2Copy, referenceCopy, messageType);
				return true;
			}
		});

		// The attachment icon starts hidden and is shown only for a binary row whose file exists.
		attachmentImage.setVisibility(View.GONE);
		// For text and SMS the send button is hidden first and shown again only for status 4 or 6
		// with no acks. Status 5 shows the sending spinner, and status 9 replaces the delivery
		// text with the received text. Newlines become <br/> because Html.fromHtml would otherwise
		// fold them into spaces.
		if (subject == MessageType.Text.getCode()
				|| subject == MessageType.Sms.getCode()) {
			pictureButton.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);
			sendLayout.setBackgroundResource(getStatusResourceId(messageStatus,
					readMessage));
			messageText.setText(Html.fromHtml(spannableText.toString().replace(
					"\n", "<br/>")));
			updateDeliveryStatus(direction, ackCount, ackCount == 0
					&& messageStatus == 0);

			if (messageStatus == 5) {
				sendingProgress.setVisibility(View.VISIBLE);
			} else if ((messageStatus == 4 || messageStatus == 6)
					&& ackCount == 0) {
				sendLayout.setVisibility(View.VISIBLE);
			} else if (messageStatus == 9) {
				deliveryStatus.setText(MessageListAdapter.receivedStatusText);
			} else {
				sendLayout.setVisibility(View.GONE);
			}
		} else if (subject == MessageType.Encrypted.getCode()) {
			pictureButton.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);
			sendLayout.setBackgroundResource(getStatusResourceId(messageStatus,
					readMessage));
			messageText.setText(Html.fromHtml(spannableText.toString().replace(
					"\n", "<br/>")));
			updateDeliveryStatus(direction, ackCount, ackCount == 0
					&& messageStatus == 0);

			if (messageStatus == 5) {
				sendingProgress.setVisibility(View.VISIBLE);
			} else if ((messageStatus == 4 || messageStatus == 6)
					&& ackCount == 0) {
				sendLayout.setVisibility(View.VISIBLE);
			} else if (messageStatus == 9) {
				deliveryStatus.setText(MessageListAdapter.receivedStatusText);
			} else {
				sendLayout.setVisibility(View.GONE);
			}

			try {
				// An encrypted row without a linked message is deleted from the session store and
				// the list is refreshed, so it disappears on the next draw.
				if (linkMessage != null) {
					messageText.setText(Html.fromHtml(linkMessage.getBody().replace(
							"\n", "<br/>")));
				} else {
					Session.deleteMessage(messageIdCopy);
					MessagesActivity.refreshMessages();
				}
			} catch (NumberFormatException ex) {
				Session
						.logError(MessagesActivity.logTag,
								"Invalid hashCode reference", ex);
			}
		} else if (subject == MessageType.VoiceMail.getCode()) {
			// Voice mail rows hide the contact picture and the text. Their full-width area resends
			// through handleMessageClick, passing the sender value as the reference argument.
			contactImage.setVisibility(View.GONE);
			LinearLayout recording = (LinearLayout) messageView
					.findViewById(ViewIds.linearLayoutRecording);
			LinearLayout fullWidthMessage = (LinearLayout) messageView
					.findViewById(ViewIds.linearLayoutFullWidthMessageItem);
			LinearLayout line = (LinearLayout) messageView
					.findViewById(ViewIds.linearLayoutLine);
			fullWidthMessage
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {

							handleMessageClick(view, messageIdCopy,
									addressCopy, bodyCopy, subject,
									messageStatus, direction, readMessageCopy,
									reference2Copy);
						}
					});

			VoicemailAction action = VoicemailAction.OUTBOUND;
			if (direction == 0) {
				action = VoicemailAction.INBOUND;
			}

			// The session's stored reference takes priority, and the cursor's reference is used
			// only when the session has none. The action decides whether the entry is looked up as
			// inbound or outbound when its duration is read.
			String voicemailReference = Session.getMessageReference(messageId);
			if (voicemailReference == null) {
				voicemailReference = referenceCopy;
			}
			VoicemailEntry rec = new VoicemailEntry(voicemailReference, action);

			messageText.setVisibility(View.GONE);

			updateDeliveryStatus(direction, ackCount, ackCount == 0
					&& messageStatus == 7);

			playTime.setText(formatDuration(rec
					.getDurationSeconds()));

			// Duration text is white on incoming rows and black on outgoing ones.
			if (direction == 0) {
				playTime.setTextColor(MessageListAdapter.colorWhite);
			} else {
				playTime.setTextColor(MessageListAdapter.colorBlack);
			}

			loudspeakerButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					AudioManager audioManager = (AudioManager) activity
							.getSystemService(Context.AUDIO_SERVICE);
					// Each tap flips the system speakerphone state rather than setting it. Two
					// taps restore the original routing.
					audioManager.setSpeakerphoneOn(!audioManager
							.isSpeakerphoneOn());
				}
			});

			// Status 0 shows a playable message. Status 4 also shows the send button with the send
			// icon, and status 5 shows only the sending spinner. Other statuses leave the layout's
			// defaults.
			if (messageStatus == 0) {
				recording.setVisibility(View.GONE);
				playTime.setVisibility(View.VISIBLE);
				playTime.setText(formatDuration(rec
						.getDurationSeconds()));
				playLayout.setBackgroundResource(DrawableIds.play);
				playLayout.setVisibility(View.VISIBLE);
				sendLayout.setVisibility(View.GONE);
				playbackProgress.setVisibility(View.VISIBLE);
				loudspeakerButton.setVisibility(View.GONE);
				details.setVisibility(View.VISIBLE);
			} else if (messageStatus == 4) {
				recording.setVisibility(View.GONE);
				playTime.setVisibility(View.VISIBLE);
				playTime.setText(formatDuration(rec
						.getDurationSeconds()));
				playLayout.setBackgroundResource(DrawableIds.play);
				playLayout.setVisibility(View.VISIBLE);
				sendLayout.setBackgroundResource(DrawableIds.send);
				sendLayout.setVisibility(View.VISIBLE);
				playbackProgress.setVisibility(View.VISIBLE);
				loudspeakerButton.setVisibility(View.GONE);
			} else if (messageStatus == 5) {
				recording.setVisibility(View.GONE);
				sendingProgress.setVisibility(View.VISIBLE);
			}
			messageText.setText(Html.fromHtml(spannableText.toString().replace(
					"\n", "<br/>")));
		} else if (subject == MessageType.Sticker.getCode()) {
			sendLayout.setVisibility(View.GONE);

			updateDeliveryStatus(direction, ackCount,
					ackCount == 0
							&& (messageStatus == 7 || messageStatus == 0));

			// A sticker without a reference, or whose file is missing, shows the placeholder
			// drawable. A missing file also starts a GetStickerImage fetch keyed by the
			// reference's last two path segments, and any failure to start it is only logged.
			if (reference == null) {
				pictureButton.setBackground(MessagesActivity.noStickerDrawable);
			} else {
				File file = new File(reference);
				if (!file.exists()) {
					pictureButton
							.setBackground(MessagesActivity.noStickerDrawable);

					try {
						String stickerId = Sticker.lastTwoSegments(reference);
						GetStickerImage task = new GetStickerImage(this, activity,
								stickerId, sendingProgress, false);
						task.executeTask(new String[0]);
					} catch (Exception ex) {
						Session.logError(MessagesActivity.logTag,
								"Unable to retrieve sticker", ex);
					}
				} else {
					try {
						String stickerId = Sticker.lastTwoSegments(reference);
						// Sticker metadata is stored as JSON next to the sticker. When it has a
						// "url", tapping the sticker opens that address with ACTION_VIEW.
						String jsonResponse = Session.readTextFile(Sticker
								.getFolder(stickerId), Sticker
								.getFileName(stickerId));
						JSONObject json = new JSONObject(jsonResponse);
						if (json.has("url")) {
							final String uri = json.getString("url");
							pictureButton
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {

											Intent urlIntent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(uri));
											activity.startActivity(urlIntent);
										}
									});
						}
						// inJustDecodeBounds reads only the image size, so no pixels are decoded
						// while choosing the display size.
						int scale = 1;
						BitmapFactory.Options o = new BitmapFactory.Options();
						o.inJustDecodeBounds = true;
						FileInputStream in = new FileInputStream(file);
						try {
							BitmapFactory.decodeStream(in, null, o);
						} finally {
							in.close();
						}
						// The scale doubles while both halved sides would still be at least 320
						// px. For example, 1280x960 stops at scale 2 and shows 640x480, and a
						// 300x300 image keeps scale 1.
						while (o.outWidth / scale / 2 >= 320
								&& o.outHeight / scale / 2 >= 320) {
							scale *= 2;
						}
						final int width = o.outWidth / scale;
						final int height = o.outHeight / scale;

						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								width, height);

						pictureButton.setLayoutParams(param);
					} catch (FileNotFoundException ex) {
					} catch (Exception ex) {
					}
					pictureButton.setVisibility(View.VISIBLE);
					sendLayout.setVisibility(View.GONE);
					videoView.setVisibility(View.GONE);
					// The button gets a new tag on every bind, made from "R" plus the text form of
					// a new Random, before the thumbnail loader receives it.
					pictureButton.setTag("R"
							+ new Random(System.currentTimeMillis()));
					// LoadVideoThumbnail receives the adapter and the button and is given the file
					// path as its only argument.
					LoadVideoThumbnail loadPictures = new LoadVideoThumbnail(
							this, pictureButton);
					loadPictures.executeTask((Object[]) new String[] { reference });

					sendLayout
							.setBackgroundResource(getStatusResourceId(messageStatus,
									readMessage));

					if (messageStatus == 5) {
						sendingProgress.setVisibility(View.VISIBLE);
					} else if (messageStatus == 4
							|| messageStatus == 6) {
						sendLayout.setVisibility(View.VISIBLE);
					} else {
						sendLayout.setVisibility(View.GONE);
					}
				}
			}
		} else if (subject == MessageType.Jpeg.getCode()
				|| subject == MessageType.Png.getCode()) {
			sendLayout.setVisibility(View.GONE);

			updateDeliveryStatus(direction, ackCount,
					ackCount == 0
							&& (messageStatus == 7 || messageStatus == 0));

			// A missing picture shows the image label, the path and the not-found message instead
			// of a thumbnail.
			if (reference == null) {
				messageText.setText(MessagesActivity.textImage + " " + reference + " "
						+ MessagesActivity.errorNotFound);
			} else {
				File file = new File(reference);
				if (!file.exists()) {
					messageText.setText(MessagesActivity.textImage + " " + reference + " "
							+ MessagesActivity.errorNotFound);
				} else {
					try {

						int scale = 1;
						BitmapFactory.Options o = new BitmapFactory.Options();
						o.inJustDecodeBounds = true;
						FileInputStream in = new FileInputStream(file);
						try {
							BitmapFactory.decodeStream(in, null, o);
						} finally {
							in.close();
						}
						// Uses the same halving rule as stickers. For example, a 4000x3000 photo
						// stops at scale 8 and shows 500x375.
						while (o.outWidth / scale / 2 >= 320
								&& o.outHeight / scale / 2 >= 320) {
							scale *= 2;
						}
						final int width = o.outWidth / scale;
						final int height = o.outHeight / scale;

						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								width, height);

						pictureButton.setLayoutParams(param);
					} catch (FileNotFoundException ex) {
					} catch (IOException ex) {
					}
					pictureButton.setVisibility(View.VISIBLE);
					sendLayout.setVisibility(View.GONE);
					videoView.setVisibility(View.GONE);
					pictureButton.setTag("R"
							+ new Random(System.currentTimeMillis()));
					LoadVideoThumbnail loadPictures = new LoadVideoThumbnail(
							this, pictureButton);
					loadPictures.executeTask((Object[]) new String[] { reference });

					// Tapping the picture opens the file through openFile, which picks a viewer by
					// the file's MIME type.
					pictureButton
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									openFile(referenceCopy);
								}
							});
					sendLayout
							.setBackgroundResource(getStatusResourceId(messageStatus,
									readMessage));
					if (messageStatus == 5) {
						sendingProgress.setVisibility(View.VISIBLE);
					} else if (messageStatus == 4
							|| messageStatus == 6) {
						sendLayout.setVisibility(View.VISIBLE);
					} else {
						sendLayout.setVisibility(View.GONE);
					}
				}
			}
		} else if (subject == MessageType.Mp4.getCode()) {
			sendLayout.setVisibility(View.GONE);

			updateDeliveryStatus(direction, ackCount,
					ackCount == 0
							&& messageStatus == 7);

			if (reference == null) {
				messageText.setText(MessagesActivity.textImage + " " + reference + " "
						+ MessagesActivity.errorNotFound);
			} else {
				File file = new File(reference);
				if (!file.exists()) {
					messageText.setText(MessagesActivity.textVideo + " " + reference + " "
							+ MessagesActivity.errorNotFound);
					videoView.setVisibility(View.GONE);
					pictureButton.setVisibility(View.GONE);
				} else {
					videoView.setVisibility(View.GONE);
					pictureButton.setVisibility(View.VISIBLE);

					// createVideoThumbnail can return null, for example for an unreadable file.
					// The button is then shown without an image but still opens the video.
					Bitmap bMap = ThumbnailUtils.createVideoThumbnail(reference,
							MediaStore.Video.Thumbnails.MINI_KIND);
					if (bMap != null) {
						int scale = 1;
						// The thumbnail is scaled with the same halving rule as pictures and then
						// redrawn at that size without filtering.
						while (bMap.getWidth() / scale / 2 >= 320
								&& bMap.getHeight() / scale / 2 >= 320) {
							scale *= 2;
						}
						final int width = bMap.getWidth() / scale;
						final int height = bMap.getHeight() / scale;
						bMap = Bitmap.createScaledBitmap(bMap, width, height,
								false);
						pictureButton.setImageBitmap(bMap);
					}

					final String videoPath = reference;
					pictureButton
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {

									File file = new File(videoPath);
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setDataAndType(
											Uri.fromFile(file),
											"video/mp4");
									// A chooser is forced so the user picks a player each time,
									// with the type fixed as video/mp4.
									activity.startActivity(Intent.createChooser(
											intent, "Open File"));
								}
							});

					// Only incoming videos also get the play area as a second way to open the
					// file.
					if (direction == 0) {
						playLayout.setVisibility(View.VISIBLE);
						playLayout
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {

										File file = new File(videoPath);
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setDataAndType(
												Uri.fromFile(file),
												"video/mp4");
										activity.startActivity(Intent.createChooser(
												intent, "Open File"));
									}
								});
					}
					sendLayout
							.setBackgroundResource(getStatusResourceId(messageStatus,
									readMessage));
					if (messageStatus == 5) {
						sendingProgress.setVisibility(View.VISIBLE);
					} else if (messageStatus == 4
							|| messageStatus == 6) {
						sendLayout.setVisibility(View.VISIBLE);
					} else if (messageStatus == 0) {
						sendLayout.setVisibility(View.VISIBLE);
						sendLayout
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {

										openFile(videoPath);
									}
								});

					} else {
						sendLayout.setVisibility(View.GONE);
					}

				}
			}
		} else if (subject == MessageType.Binary.getCode()) {
			pictureButton.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);

			updateDeliveryStatus(direction, ackCount,
					ackCount == 0
							&& messageStatus == 7);

			sendLayout.setVisibility(View.GONE);
			sendLayout.setBackgroundResource(getStatusResourceId(messageStatus,
					readMessage));
			// A null reference is treated the same as a missing file.
			File videoFile = reference == null ? null : new File(reference);
			if (videoFile == null || !videoFile.exists()) {
				messageText.setText(StringResources.fileMissingText + " " + reference + " "
						+ MessagesActivity.errorNotFound);
				videoView.setVisibility(View.GONE);
				pictureButton.setVisibility(View.GONE);
			} else {
				// The icon opens the file with a MIME type derived by openFile. Tapping the
				// underlined name sends ACTION_VIEW with only the file URI and no type.
				attachmentImage.setVisibility(View.VISIBLE);
				attachmentImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						openFile(referenceCopy);

					}
				});
				String path = videoFile.getName();
				SpannableString content = new SpannableString(path);
				content.setSpan(new UnderlineSpan(), 0, path.length(), 0);
				messageText.setText(content);
				messageText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						File file = new File(referenceCopy);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.fromFile(file));
						activity.startActivity(intent);
					}
				});
				// Statuses 5, 4 and 6 show the send button. Other statuses keep it hidden as set
				// above.
				if (messageStatus == 5) {
					sendLayout.setVisibility(View.VISIBLE);
				} else if (messageStatus == 4
						|| messageStatus == 6) {
					sendLayout.setVisibility(View.VISIBLE);
				}
			}
		} else if (subject == MessageType.GpsCoords.getCode()) {
			if (locationImage != null) {
				locationImage.setVisibility(View.VISIBLE);
				locationImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The reference holds semicolon-separated values. The last one is dropped
						// and the rest become comma-separated coordinates. For example,
						// "51.5;-0.12;10" gives "geo:51.5,-0.12?q=loc:51.5,-0.12".
						String coordinates = referenceCopy.substring(0, referenceCopy.lastIndexOf(';')).replace(';', ',');
						String uriString = "geo:" + coordinates + "?q=loc:" + coordinates;
						Uri contact = Uri.parse(uriString);
						Intent intent = new Intent(Intent.ACTION_VIEW, contact);
						MainActivity.instance.startActivity(intent);
					}
				});
			}
			videoView.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);
			sendLayout.setBackgroundResource(getStatusResourceId(messageStatus,
					readMessage));
			if (messageStatus == 5) {
				sendLayout.setVisibility(View.VISIBLE);
			} else if (messageStatus == 4
					|| messageStatus == 6) {
				sendLayout.setVisibility(View.VISIBLE);
			}

			// The message text opens the same map intent as the location image, so layouts without
			// that image can still open the map.
			messageText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String coordinates = referenceCopy.substring(0, referenceCopy.lastIndexOf(';')).replace(';', ',');
					String uriString = "geo:" + coordinates + "?q=loc:" + coordinates;
					Uri contact = Uri.parse(uriString);
					Intent intent = new Intent(Intent.ACTION_VIEW, contact);
					MainActivity.instance.startActivity(intent);
				}
			});

			// This status rule treats both status 7 and status 0 as awaiting when there are no
			// acks.
			updateDeliveryStatus(direction, ackCount,
					ackCount == 0
							&& (messageStatus == 7 || messageStatus == 0));
		} else if (subject == MessageType.GroupManagement.getCode()) {
			pictureButton.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);

			final LinearLayout buttons = (LinearLayout) messageView
					.findViewById(ViewIds.linearLayoutButtons);
			final Button accept = (Button) messageView
					.findViewById(ViewIds.buttonAcceptInvite);
			final Button reject = (Button) messageView
					.findViewById(ViewIds.buttonRejectInvite);
			final TextView replySent = (TextView) messageView
					.findViewById(ViewIds.textViewReplySent);

			// A new invite shows the accept and reject buttons. Once handled, the message is
			// marked not new, so the next bind shows the reply-sent label instead.
			if (readMessage) {
				buttons.setVisibility(View.VISIBLE);
				replySent.setVisibility(View.GONE);
			} else {
				buttons.setVisibility(View.GONE);
				replySent.setVisibility(View.VISIBLE);
			}

			// Both buttons pass the message id, which inviteMember and removeMember take as their
			// member id.
			accept.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					inviteMember(messageIdCopy);
				}
			});

			reject.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					removeMember(messageIdCopy);

				}
			});

		} else if (subject == MessageType.GroupDetails.getCode()
				|| subject == MessageType.Screenshot.getCode()) {
			pictureButton.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);
			sendLayout.setBackgroundResource(getStatusResourceId(messageStatus,
					readMessage));
			// Padding is set in raw pixels. Unlike other branches, the spannable itself is set, so
			// its spans are kept.
			messageText.setPadding(5, 1, 5, 1);
			messageText.setText(spannableText);
		} else if (subject == MessageType.Advert.getCode()) {
			// The status is always passed as 0, so bindAdvert takes its status-0 branch whatever
			// the row's real status is.
			bindAdvert(messageView, messageId, addressCopy, bodyCopy, subject,
					0, direction, readMessageCopy, referenceCopy,
					reference2Copy, spannableText, messageType);

		} else if (subject == MessageType.EmailFrom.getCode()
				|| subject == MessageType.EmailTo.getCode()) {
			final TextView subjectLabel = (TextView) messageView
					.findViewById(ViewIds.textViewSubject);
			LinearLayout row = (LinearLayout) messageView
					.findViewById(ViewIds.linearLayoutRow);

			contactImage.setVisibility(View.GONE);

			// An incoming email's label shows reference2, and an outgoing email's label shows the
			// row's reference.
			String name = reference2;
			if (subject != MessageType.EmailFrom.getCode()) {
				if (subject == MessageType.EmailTo.getCode()) {
					name = referenceCopy;
				} else {
					name = "";
				}
			}

			// The body passed to the email view is the plain string, keeping its newlines rather
			// than the HTML rendering shown in the list.
			final String bodyCpy = spannableText.toString();
			final String address = MessagesActivity.contactUserext;
			final String emailSubject = name;

			subjectLabel.setText(name);
			messageText.setText(Html.fromHtml(bodyCpy.replace("\n", "<br/>")));

			subjectLabel
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {

							openEmailView(view, address, emailSubject, bodyCpy);
						}
					});

			messageText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					openEmailView(view, address, emailSubject, bodyCpy);
				}
			});

			// The label, the text and the whole row all open the same email view.
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					openEmailView(view, address, emailSubject, bodyCpy);
				}
			});

			updateDeliveryStatus(direction, ackCount,
					ackCount == 0
							&& (messageStatus == 7 || messageStatus == 0));

			if (messageStatus == 5) {
				sendingProgress.setVisibility(View.VISIBLE);
			} else if (messageStatus == 4
					|| messageStatus == 6) {
				sendLayout.setVisibility(View.VISIBLE);
			} else {
				sendLayout.setVisibility(View.GONE);
			}
		} else {
			// Unknown types show a fixed unsupported-message text but still offer resend or show
			// the spinner according to status.
			pictureButton.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);
			sendLayout.setBackgroundResource(getStatusResourceId(messageStatus,
					readMessage));
			messageText.setText(StringResources.unsupportedMessageText);

			if (messageStatus == 5) {
				sendingProgress.setVisibility(View.VISIBLE);
			} else if (messageStatus == 4
					|| messageStatus == 6) {
				sendLayout.setVisibility(View.VISIBLE);
			} else {
				sendLayout.setVisibility(View.GONE);
			}
		}

		// A timer is created and started on every bind of a row that still has time left, so
		// scrolling a row back into view starts another timer.
		if (timeRemaining > 0) {
			TTLMessageTimer timer = new TTLMessageTimer(
					activity,
					messageId,
					body,
					ttlDuration,
					timeRemaining);
			timer.start();
		}
		return messageView;
	}

	/** The click time. */
	private long lastVoiceClickTime = 0;

	/** The click time. */
	private long lastClickTime = 0;

	/**
	 * The id passed in is the invite message's id from the row. After sending, the message is
	 * marked not new so the row switches to the reply-sent state. It differs from removeMember
	 * only in the last GroupInvite argument, 1 here and 0 there, and any exception is logged.
	 */
	protected void inviteMember(long memberID) {

		try {
			new GroupInvite(activity, memberID, new DirectMessage(MessagesActivity.contactUserext, 1, "",
					MessageType.GroupManagement.getCode(), null, 255, false, null, null,
					TimeProvider.now(), 0L, false, null, MessagesActivity.selfDestructSeconds), (byte) 2, (byte) 1).send();

			Session.setMessageNew(memberID, false);
		} catch (Exception ex) {
			Session.logError("AlertDialogEntryInviteToGroup",
					"Error adding members", ex);
		}
	}

	/**
	 * Builds a menu whose buttons depend on type and direction. Copy appears for text, SMS, voice
	 * mail, pictures and video, and delete always appears. Recall appears for direction 1 and
	 * forward for direction 0 in a group chat. Add appears for an addable contact outside
	 * encrypted rows, the contact button when a group name is set, and share for text and SMS.
	 * Buttons appear in the order they are added.
	 */
	protected void showMessageMenu(final long messageId, final String body,
			final boolean readMessage, final byte type, final int direction, final String sender,
			final String reference, byte messageType) {

		ArrayList<LabelButton> buttons = new ArrayList<>();

		LabelButton viewContacts = new LabelButton(activity, MessagesActivity.textAddEditContact);

		LabelButton forward = new LabelButton(activity, StringResources.forwardLabel);
		LabelButton add = new LabelButton(activity,
				StringResources.addLabel);
		LabelButton copy = new LabelButton(activity, MessagesActivity.textCopy);
		LabelButton delete = new LabelButton(activity,
				MessagesActivity.textDelete);
		LabelButton share = new LabelButton(activity,
				MessageListAdapter.shareLabel);

		// All buttons share one LayoutParams object with a 3 px top margin, so a change to it
		// affects every button in the menu.
		int width = (int) activity.getResources().getDimension(DimenResources.MenuButtonWidth);
		int height = (int) activity.getResources().getDimension(DimenResources.MenuButtonHeight);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		param.setMargins(0, 3, 0, 0);
		viewContacts.setLayoutParams(param);
		forward.setLayoutParams(param);
		add.setLayoutParams(param);
		copy.setLayoutParams(param);
		delete.setLayoutParams(param);
		share.setLayoutParams(param);

		share.setText(MessageListAdapter.shareLabel);

		// A message this user sent can be taken back from the peer too (RecallMessage).
		LabelButton recall = new LabelButton(activity, activity.getString(StringResourceIds.Menu_Recall_Message));
		recall.setLayoutParams(param);
		// Recall sends the recall using the message's link id and the current secure mode, then
		// deletes the message locally the same way the delete button does.
		recall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.recallMessage(Session.getMessageLinkId((int) messageId), MessagesActivity.secureMode);
				handleAdvertAction(messageId, readMessage, type);
			}
		});

		copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				copyToClipboard(body);
			}
		});
		// The contact button gets a listener only when the sender's contact id parses as a long.
		// Otherwise it still appears in group chats but does nothing.
		if (StringUtils.isNotEmpty(sender)) {
			try {
				final long refLong = Long.parseLong(Session
						.getContactId(sender));
				viewContacts.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.withAppendedPath(
										ContactsContract.Contacts.CONTENT_URI,
										String.valueOf(refLong)));
						MainActivity.instance.startActivity(intent);
					}
				});

			} catch (NumberFormatException ex) {

			}
		}

		// The read flag is passed as the reject argument, so deleting a message that is still new
		// lowers the unread count.
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				handleAdvertAction(messageId, readMessage, type);
			}
		});
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Share sends the raw body as plain text and does nothing when the body is null.
				if (body != null) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					String shareBody = body;

					shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					activity.startActivity(shareIntent);
				}
			}
		});

		forward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				forwardMessage(body, type, reference, direction);
			}
		});

		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The new contact is prefilled with the conversation address as its phone number.
				Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
				intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE,
						MessagesActivity.contactUserext);
				activity.startActivity(intent);
			}
		});

		if (type == MessageType.Text.getCode()
				|| type == MessageType.Sms.getCode()
				|| type == MessageType.VoiceMail.getCode()
				|| type == MessageType.Jpeg.getCode()
				|| type == MessageType.Png.getCode()
				|| type == MessageType.Mp4.getCode()) {
			buttons.add(copy);
		}

		buttons.add(delete);
		if (direction == 1) {
			buttons.add(recall);
		}
		if (MessagesActivity.isGroupChat && direction == 0) {
			buttons.add(forward);
		}

		if (direction == 1
				&& isAddableContact(MessagesActivity.contactUserext)
				&& messageType != MessageType.Encrypted.getCode()) {
			buttons.add(add);
		}

		if (StringUtils.isNotEmpty(MessagesActivity.groupName)) {
			buttons.add(viewContacts);
		}

		if (type == MessageType.Sms.getCode()
				|| type == MessageType.Text.getCode()) {
			buttons.add(share);
		}

		// A new dialog with an empty title is built on every long-press and kept in listDialog.
		listDialog = new MenuDialog(activity, "",
				buttons);
		listDialog.show();
	}

	/**
	 * Advert messages also have their advert record deleted. When the message delete succeeds and
	 * reject is set, the current group's unread count drops by one. The list refreshes only after
	 * a successful delete.
	 */
	protected void handleAdvertAction(long messageId, boolean reject,
			int messageType) {

		if (messageType == MessageType.Advert.getCode()) {
			Session.deleteAdvert(messageId);
		}
		if (Session.deleteMessage(messageId)) {
			if (reject) {
				Session.updateUnreadCount(MessagesActivity.currentGroupId, -1);
			}
			MessagesActivity.refreshMessages();
		}
	}

	/**
	 * Sets the image on the contact view of the row most recently inflated, not necessarily the
	 * row that started the load.
	 */
	public void setContactImage(Bitmap image) {
		contactImage.setImageBitmap(image);
	}

	/**
	 * When a playback was cancelled, the click only stops it. Busy sessions are ignored, and
	 * clicks within one second are dropped using a counter separate from handleMessageClick's. The
	 * reference argument is replaced by the session's stored reference. Outgoing messages in
	 * status 4 or 6 are resent rather than played. Incoming ones are played from the inbox folder
	 * of the user's extension, and a new message lowers the unread count first.
	 */
	protected void handleVoiceMailPlay(View view, int messageId,
			String reference, int messageType, int messageStatus,
			int direction, boolean isNew) {

		byte type = (byte) messageType;
		// Playback is cancelled before the one-second debounce check, so even a dropped quick
		// click still stops the current playback.
		if (MessagesActivity.cancelVoicemailPlayback() || Session.isBusy()) {
			return;
		}

		if (SystemClock.elapsedRealtime() - lastVoiceClickTime < 1000) {
			return;
		}
		lastVoiceClickTime = SystemClock.elapsedRealtime();

		reference = Session.getMessageReference(messageId);
		if (type == MessageType.VoiceMail.getCode()
				|| type == MessageType.Advert
						.getCode()) {
			String folder = "";
			if (direction == 1) {
				folder = Constants.getOutboxFolder();
				if (messageStatus == 4
						|| messageStatus == 6) {
					VoicemailEntry r = new VoicemailEntry(reference,
							VoicemailAction.OUTBOUND);
					MessagesActivity.sendVoicemail(messageId, reference, r,
							Session.getMessageLinkId(messageId));
					return;
				}
			} else if (direction == 0) {
				folder = Constants.getInboxFolder(String.valueOf(SettingsStore.getLong(Setting.UserExt)));
				if (isNew) {
					Session.updateUnreadCount(MessagesActivity.currentGroupId, -1);
				}
			}
			// Directions other than 0 and 1 leave the folder empty, so the path is the reference
			// alone.
			MessagesActivity.playVoicemail(activity, messageId, direction,
					isNew, messageStatus, folder + reference);
		}
	}

	/**
	 * Looks up the advert rows for this message, highest CurrentBalance first, and uses only the
	 * first. It fills the banner, balance and expiry, and routes taps to playback and long-presses
	 * to the menu. Errors are logged and the cursor is closed in finally. Afterwards it sets up
	 * the recording click, the duration, the loudspeaker toggle and the status-driven visibility
	 * on the current row's views.
	 */
	@SuppressLint("NewApi")
	protected void bindAdvert(final View messageView, final int messageId,
			final String address, final String body, final byte type,
			final int messageStatus, final int direction,
			final boolean readMessage, final String reference,
			final String sender, final Spannable spannableText,
			final byte messageType) {

		LinearLayout recording = null;

		SQLiteDatabase sqlDB = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = null;
		try {

			String query = "SELECT * FROM Adverts WHERE "
					+ "fMessageID=" + messageId
					+ " ORDER BY CurrentBalance DESC";
			cursor = sqlDB.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				TextView advertMessage = (TextView) messageView
						.findViewById(ViewIds.textViewAdvertMessage);
				TextView sponsor = (TextView) messageView
						.findViewById(ViewIds.textViewSponsor);
				TextView units = (TextView) messageView
						.findViewById(ViewIds.textViewUnitsValue);
				TextView expirationDate = (TextView) messageView
						.findViewById(ViewIds.textViewExpirationDate);
				ImageView imageView = (ImageView) messageView
						.findViewById(ViewIds.imageViewBanner);

				int advertIdColumn = cursor.getColumnIndex("AdvertID");
				int durationColumn = cursor.getColumnIndex("Duration");
				int totalBalanceColumn = cursor.getColumnIndex("TotalBalance");
				int currentBalanceColumn = cursor
						.getColumnIndex("CurrentBalance");
				int advertBannerColumn = cursor.getColumnIndex("AdvertBanner");
				int expirationDateColumn = cursor
						.getColumnIndex("ExpirationDate");

				cursor.getLong(advertIdColumn);
				cursor.getInt(durationColumn);
				int totalBalance = cursor.getInt(totalBalanceColumn);
				int currentBalance = cursor.getInt(currentBalanceColumn);
				String advertBanner = cursor.getString(advertBannerColumn);
				String sExpDate = cursor.getString(expirationDateColumn);
				// Balances are stored in hundredths and shown as floats. For example, 1250 and
				// 5000 give "12.5/50.0".
				String sbalance = currentBalance / 100.0F + "/"
						+ totalBalance / 100.0F;
				// The banner is decoded at full size and only when its file exists, so otherwise
				// the layout's own image stays.
				File bannerFile = new File(advertBanner);
				if (bannerFile.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(bannerFile
							.getAbsolutePath());
					imageView.setImageBitmap(bitmap);
				}

				advertMessage.setVisibility(View.VISIBLE);
				advertMessage.setMovementMethod(LinkMovementMethod.getInstance());
				advertMessage.setAutoLinkMask(Linkify.WEB_URLS
						| Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
				messageText.setVisibility(View.GONE);

				sponsor.setText("");
				units.setText(sbalance);
				advertMessage.setText(spannableText);

				// Only the text before the first space of the stored expiry is shown, so a "date
				// time" value displays just its date part.
				expirationDate.setText(sExpDate.split(" ")[0]);
				advertMessage
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View vw) {

								handleVoiceMailPlay(
										messageView,
										messageId,
										address,
										type,
										messageStatus,
										direction,
										readMessage);
							}
						});

				imageView
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								handleVoiceMailPlay(
										messageView,
										messageId,
										address,
										type,
										messageStatus,
										direction,
										readMessage);
							}
						});

				advertMessage
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {

								// The advert's reference is passed both as sender and as
								// reference, so the contact button works only if it parses as a
								// contact id.
								showMessageMenu(messageId, body, readMessage,
										type, direction, reference,
										reference, messageType);
								return true;
							}
						});

				imageView
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View view) {

								showMessageMenu(messageId, body, readMessage,
										type, direction, reference,
										reference, messageType);
								return true;
							}
						});

			}
		} catch (Exception ex) {
			Session.logError(MessagesActivity.logTag,
					"Error getting advert information", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		recording = (LinearLayout) messageView
				.findViewById(ViewIds.linearLayoutRecording);
		// The recording area resends through handleMessageClick with the sender value as its
		// reference.
		if (recording != null) {
			recording.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					handleMessageClick(messageView, messageId, address, body,
							type, messageStatus, direction, readMessage,
							sender);
				}
			});
		}
		VoicemailAction action = VoicemailAction.OUTBOUND;
		if (direction == 0) {
			action = VoicemailAction.INBOUND;
		}

		// With no stored reference the length stays 0 and shows "00:00".
		String reference2 = Session.getMessageReference(messageId);
		int length = 0;
		if (reference2 != null) {
			VoicemailEntry rec = new VoicemailEntry(reference2, action);
			length = rec.getDurationSeconds();
		}
		messageText.setVisibility(View.VISIBLE);
		playTime.setText(formatDuration(length));

		loudspeakerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				AudioManager audioManager = (AudioManager) activity
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setSpeakerphoneOn(!audioManager
						.isSpeakerphoneOn());
			}
		});

		if (messageStatus == 0) {
			recording.setVisibility(View.GONE);
			playTime.setVisibility(View.VISIBLE);
			playTime.setText(formatDuration(length));
			playLayout.setBackgroundResource(DrawableIds.play);
			playLayout.setVisibility(View.VISIBLE);
			sendLayout.setVisibility(View.GONE);
			playbackProgress.setVisibility(View.VISIBLE);
			loudspeakerButton.setVisibility(View.GONE);
		} else if (messageStatus != 1 && messageStatus != 2
				&& (messageStatus == 4 || messageStatus == 6)) {
			recording.setVisibility(View.GONE);
			playTime.setVisibility(View.VISIBLE);
			playTime.setText(formatDuration(length));
			playLayout.setBackgroundResource(DrawableIds.play);
			playLayout.setVisibility(View.VISIBLE);
			sendLayout.setBackgroundResource(DrawableIds.send);
			sendLayout.setVisibility(View.VISIBLE);
			playbackProgress.setVisibility(View.VISIBLE);
			loudspeakerButton.setVisibility(View.GONE);
		}
	}

	protected void openEmailView(View view, String address, String subject,
			String body) {

		// The email view receives the conversation address as its title, plus the subject and
		// body, as string extras.
		Intent emailViewIntent = new Intent(view.getContext(),
				ViewEmailActivity.class);
		emailViewIntent.putExtra("ExtraTitle", address);
		emailViewIntent.putExtra("ExtraSubject", subject);
		emailViewIntent.putExtra("ExtraBody", body);
		activity.startActivity(emailViewIntent);
	}

	protected void copyToClipboard(String body) {

		// Uses the session's context and the plain-text clipboard API, so only the body text is
		// copied.
		ClipboardManager clipboard = (ClipboardManager) Session.getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		clipboard.setText(body);
	}

	/**
	 * Every forward carries the ForwardMessage flag. Text and SMS add the body, pictures and
	 * videos add a capture type and the file path, and voice mail adds the full file path from the
	 * inbox or outbox folder according to direction. Other types send only the flag.
	 */
	protected void forwardMessage(String body, int messageType,
			String reference, int direction) {

		Intent quickContactChooser = new Intent(MainActivity.instance,
				QuickContactChooserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("ForwardMessage", true);
		if (messageType == MessageType.Text.getCode()
				|| messageType == MessageType.Sms.getCode()) {
			bundle.putString("messageText", body);
		} else if (messageType == MessageType.Jpeg.getCode()
				|| messageType == MessageType.Png.getCode()) {
			bundle.putString("quickType", "takePicture");
			bundle.putString("EXTRA_FILEPATH", reference);
		} else if (messageType == MessageType.Mp4.getCode()) {
			bundle.putString("quickType", "captureVideo");
			bundle.putString("EXTRA_FILEPATH", reference);
		} else if (messageType == MessageType.VoiceMail
				.getCode()) {
			String reference2 = (direction == 0 ? Constants
					.getInboxFolder(String.valueOf(SettingsStore.getLong(Setting.UserExt)))
					: Constants.getOutboxFolder());
			bundle.putString("voicemailFile", reference2 + reference);

		}
		quickContactChooser.putExtras(bundle);
		MainActivity.instance.startActivity(quickContactChooser);
	}

	protected void removeMember(long memberID) {

		try {
			new GroupInvite(activity, memberID, new DirectMessage(MessagesActivity.contactUserext, 1, "",
					MessageType.GroupManagement.getCode(), null, 255, false, null, null,
					TimeProvider.now(), 0L, false, null, MessagesActivity.selfDestructSeconds), (byte) 2, (byte) 0).send();

			Session.setMessageNew(memberID, false);
		} catch (Exception ex) {
			Session.logError("AlertDialogEntryInviteToGroup",
					"Error adding members", ex);
		}
	}

	protected void openFile(String body) {

		try {
			File file = new File(body);
			String newMimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(
							file.getName().substring(
									file.getName().lastIndexOf(".") + 1));
			if (newMimeType == null) {
				newMimeType = "*/*";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), newMimeType);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Session.logError(MessagesActivity.logTag,
					"No activity to open the file.", ex);
		}
	}

	/**
	 * A phone number (not a group) that is not among the contacts yet.
	 */
	protected static boolean isAddableContact(String number) {

		// The number must be a phone number, must not be a group address, and must get a negative
		// id from getContactIdByNumber, which counts as not yet in the contacts.
		return Session.isPhoneNumber(number) && !Session.isGroupAddress(number)
				&& Session.getContactIdByNumber(number) < 0;
	}

	/**
	 * A voice mail's length as "mm:ss", e.g. 75 gives "01:15".
	 */
	protected static String formatDuration(int seconds) {

		// Minutes are not capped at 59. For example, 3600 seconds gives "60:00".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * getView below never calls the superclass, so CursorAdapter's newView and bindView pairing is
	 * bypassed for normal list display.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Rows are built in getView
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The view returned by inflateMessageView is discarded here. The call still updates the
		// adapter's child-view fields and starts any TTL timer.
		inflateMessageView(cursor, view, null);
	}

	@Override
	public View getView(int position, View container, ViewGroup parent) {

		// The adapter's single cursor is moved to the requested position before binding, so each
		// call reads that row. For directions 0 to 3 a new view is inflated each time rather than
		// reusing the recycled container.
		Cursor cursor = super.getCursor();
		cursor.moveToPosition(position);
		View view = inflateMessageView(cursor, container, parent);

		return view;
	}

}
