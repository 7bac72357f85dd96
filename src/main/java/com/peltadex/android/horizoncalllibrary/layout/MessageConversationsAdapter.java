/*
 * Binds the conversation list as a two-level tree. Each group row is one conversation from the
 * cursor given to the constructor. Its child row is an options strip loaded by a separate Chats
 * and Groups query. newGroupView and newChildView inflate layouts and tag them with an
 * ItemViewHolder. bindGroupView and bindChildView read that holder, fill texts and images, and
 * attach listeners that carry the row's number, ids or position back to this adapter. The date
 * helpers reuse one set of Calendar and SimpleDateFormat objects for every row, and per-number
 * notification flags live in SettingsStore.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.ContactPhotoLoader;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class MessageConversationsAdapter extends CursorTreeAdapter {
    protected final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
    protected final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
    protected final TimeZone timeZone = TimeZone.getDefault();
    protected final Locale locale = Locale.getDefault();
    /**
     * The time part uses dashes because formatTimestamp turns every colon into a dash before
     * parsing with this pattern.
     */
    protected final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", locale);
    /**
     * dateCalendar is overwritten by every isToday call. todayCalendar is reset to the current
     * time at the start of every isToday call. Like the formats, these are shared mutable
     * objects.
     */
    Calendar dateCalendar = Calendar.getInstance();
    Calendar todayCalendar = Calendar.getInstance();
    protected LayoutInflater inflater;
    final MessageConversationsFragment owner;
    /**
     * Loaded once in the constructor and reused as the notification toggle background on every
     * child row.
     */
    protected Drawable notificationsOnIcon;
    protected Drawable notificationsOffIcon;
    
    public MessageConversationsAdapter(MessageConversationsFragment screen, Context context, Cursor cursor)
    {
    	// The cursor passed to super becomes the group cursor; each group's children come from
    	// getChildrenCursor instead.
    	super(cursor, context);
    	owner = screen;
		inflater = LayoutInflater.from(context);
		timeFormat.setTimeZone(timeZone);
		dayMonthFormat.setTimeZone(timeZone);
		notificationsOnIcon = owner.getResources().getDrawable(DrawableIds.notifications_on);
		notificationsOffIcon = owner.getResources().getDrawable(DrawableIds.notifications_off);
    }
    
	@SuppressWarnings("deprecation")
	void openContact(String id, String name) {
		try {
			Bundle extras = new Bundle();
			extras.putString("ARG_CONTACT_ID", id);
			extras.putString("ARG_CONTACT_NAME", name);
			Intent intent = new Intent(MainActivity.getInstance(), ViewContactActivity.class);
			intent.putExtras(extras);
			owner.startActivity(intent);
		} catch (Exception e) {
			Session.logError(MessageConversationsFragment.TAG, "Error Selecting Contact", e);
		}
	}
	
	/**
	 * A stored country code of 0 asks for it (request 2) and keeps the number as pending. Returning true
	 * tells the caller not to dial.
	 */
	private boolean promptCountryCode(String number) {
		if (SettingsStore.getInt(Setting.CountryCode) == 0) { 
			MainActivity.promptCountryCode(MainActivity.getInstance(), 2);
			CallRouter.routingState.setPendingNumber(number);
			return true;
		}
		return false;
	}
	
    void ignoreTimestamp(long chatID) {
    }
    
    /**
     * A positive count of unread plus unsent messages gives the preview a bold highlight colour,
     * and zero gives normal gray.
     */
    protected void styleLastMessage(ItemViewHolder holder, int unread) {
    	if (unread > 0) {
    		holder.durationView.setTypeface(Typeface.DEFAULT_BOLD);
    		holder.durationView.setTextColor(StringResources.highlightColor);
    	} else {
    		holder.durationView.setTypeface(Typeface.DEFAULT);
    		holder.durationView.setTextColor(Color.GRAY);
    	}
    }
    
    /**
     * Dials only when a country code is already stored. Otherwise promptCountryCode has requested
     * one and parked the number, and nothing is dialled here. After the call starts, the main
     * activity is told that a call was placed.
     */
    public void callNumber(String number) {
		if (promptCountryCode(number)) {
			return;
		}
		MainActivity.startCall(MainActivity.getInstance(), number, true);
		MainActivity.onCallPlaced();
    }
    
    /**
     * True when the date falls on the current calendar day in the default time zone. Era, year and
     * day of year must all match, since day of year alone repeats every year.
     */
    protected boolean isToday(Date date) {
		todayCalendar.setTimeInMillis(System.currentTimeMillis());
		dateCalendar.setTime(date);
		boolean sameEra = dateCalendar.get(Calendar.ERA) == todayCalendar.get(Calendar.ERA);
		boolean sameYear = dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR);
		boolean sameDayOfYear = dateCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR);
		return sameEra && sameYear && sameDayOfYear;
    }
    
    protected boolean isNotificationsEnabled(boolean isGroupConversationI,
    		String chatIdS, String number) {
    	// The key is built from the number alone, the same key that toggleNotifications flips.
    	String key = "NotificationsEnabled" + number;
		return SettingsStore.getBooleanByKey(key);
    }
    
    /**
     * Turns a stored timestamp into list text. A value shaped "yyyy-MM-dd HH:mm:ss" becomes
     * "yyyy-MM-dd HH-mm-ss" to match dateTimeFormat. A time from today shows as a time only, and
     * any other day as an abbreviated month and day with no year.
     */
    protected String formatTimestamp(String createdTimestampRaw) {
		String createdTimestamp = createdTimestampRaw;
		try {
			createdTimestamp = createdTimestamp.replace(":", "-");
			Date time = dateTimeFormat.parse(createdTimestamp);
			long timestamp = time.getTime();

			int formatFlags = DateUtils.FORMAT_SHOW_TIME;
			if (!isToday(time)) {
				formatFlags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR;
			}
		
			String modifiedTimestamp = DateUtils.formatDateTime(MessageConversationsFragment.activity, 
					timestamp + timeZone.getOffset(timestamp), formatFlags);
			return modifiedTimestamp;
		} catch (Exception e) {
			// On a parse or format failure only a debug line is logged and the colon-replaced
			// string is returned. A null input throws inside the try, so null comes back.
			Session.logDebug(MessageConversationsFragment.TAG, "Bad Date");
		}
    
		return createdTimestamp;
    }

    /**
     * Flips the flag stored under "NotificationsEnabled" plus the number and returns the new
     * value; a stored false becomes true, and true is returned.
     */
    protected boolean toggleNotifications(boolean isGroupConversationI,
    		String chatIdS, String number) {
    	String key = "NotificationsEnabled" + number;
		boolean oldSetting = SettingsStore.getBooleanByKey(key);
		SettingsStore.setBooleanByKey(key, !oldSetting);
		return !oldSetting;
    }
    
    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
    	// Only the first row of the child cursor is bound. An empty cursor leaves the recycled
    	// view as it was, including its old listeners.
    	if (cursor.moveToFirst()) {
	    	ItemViewHolder holder = (ItemViewHolder)view.getTag();
	    	// Column order follows the SELECT in getChildrenCursor: Chats._id, Groups._id,
	    	// Chats.GroupID, Groups.Number. Index 2 is therefore Chats.GroupID.
	    	long _id = cursor.getLong(0);
	    	long groupId = cursor.getLong(1);
	    	long chatId = cursor.getLong(2);
	    	String number = cursor.getString(3);
	    	
	    	long contactId = Session.getContactIdByNumber(number);
			// Group numbers get no call or play buttons; the else branch must restore them because
			// views are recycled between rows.
			if (PhoneNumbers.isGroupNumber(number)) {
				holder.callButton.setVisibility(View.GONE);
				holder.playButton.setVisibility(View.GONE);
			} else {
				holder.callButton.setVisibility(View.VISIBLE);
				holder.playButton.setVisibility(View.VISIBLE);
			}
			// Button ids per newChildView: callButton is buttonViewContact, messageButton is
			// buttonDelete, shareButton is buttonHideConversation, deleteButton is
			// buttonDisableNotifications and playButton is buttonCall.
			holder.callButton.setOnClickListener(new MessageItemClickListener(this,	number, contactId));
			holder.messageButton.setOnClickListener(new DeleteChatClickListener(this, chatId));
			holder.shareButton.setOnClickListener(new RowClickListener2(this, chatId));
			if (!SettingsStore.getBoolean(Setting.AllowSecureMessaging)) {
				holder.shareButton.setVisibility(View.GONE);
			}
			
			String chatIdS = String.valueOf(Session.getChatIdByNumber(number));
			if (isNotificationsEnabled(PhoneNumbers.isGroupNumber(number), chatIdS, number)){
				// Clearing the resource first drops any background set by id before the on or off
				// icon is applied.
				holder.deleteButton.setBackgroundResource(0);
				holder.deleteButton.setBackground(notificationsOnIcon);
			} else {
				holder.deleteButton.setBackgroundResource(0); 
				holder.deleteButton.setBackground(notificationsOffIcon);
			}
			holder.deleteButton.setOnClickListener(new BackgroundToggleClickListener(this, number));
	    	holder.playButton.setOnClickListener(new SelectItemClickListener(this, number));
			// SMS-only builds hide the notifications toggle after its listener has already been
			// set.
			if (Session.isSmsOnlyApp)
				holder.deleteButton.setVisibility(View.GONE);
    	}
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
    	// Start time for the execution-time debug line at the end of this method.
    	long startTime = System.currentTimeMillis();
    	// The shared string cache is emptied at the start of every group bind.
    	Session.stringCache.clear();

		final ItemViewHolder holder = (ItemViewHolder) view.getTag();

		int groupPosition = cursor.getPosition();
		// Group cursor columns used: 2 is the created timestamp, 3 the unread count, 4 the unsent
		// count and 7 the value read as storedPhotoTag. Column 9 is the number, 10 the last
		// message body, 11 the message type code, 14 the downloaded flag and 17 the display name.
		final String createdTimestamp = cursor.getString(2);
		int unreadMessageCount = cursor.getInt(3);
		int unsentMessageCount = cursor.getInt(4);
		
		String storedPhotoTag = cursor.getString(7);
		int archive = cursor.getInt(8);
		
		final String number = cursor.getString(9);
		String body = cursor.getString(10);

		byte type = (byte) cursor.getInt(11);
		
		boolean downloaded = DateFormatter.toBoolean(cursor.getInt(14));
		String displayName = cursor.getString(17);
		long contactId = Session.getContactIdByNumber(number);
		// Records the contact id found for this number in the shared long cache.
		Session.longCache.put(number, contactId);
		String duration = body;
		
		// Name precedence: a non-group number takes the cached string, and a non-empty column 7
		// value replaces it unless the number is an email. If the name is still blank, the
		// contact's display name is tried, then the contact name lookup, then the raw number.
		if (!PhoneNumbers.isGroupNumber(number))
			displayName = Session.getCachedString(number);
		if (!ViewContactActivity.isValidEmail(number) && StringUtils.isNotEmpty(storedPhotoTag))
			displayName = storedPhotoTag;
		if (StringUtils.isBlank(displayName)) {
			displayName = Session.getContactDisplayName(contactId);
			if (StringUtils.isBlank(displayName)) {
				displayName = Session.getContactName(number, true);
			}
			if (StringUtils.isBlank(displayName)) 
				displayName = number;
		}
		
		Bitmap avatar;
		// Fallback avatar: fixed images for groups and email addresses, otherwise one made from
		// the display name.
		if (PhoneNumbers.isGroupNumber(number))
			avatar = MessageConversationsFragment.defaultGroupAvatar;
		else if (ViewContactActivity.isValidEmail(number)) {
			avatar = MessageConversationsFragment.defaultEmailAvatar;
		}
		else
			avatar = Session.getAvatarForNumber(displayName);
		
		// The photo lookup runs only for known contacts, numbers with a friendly name, or groups;
		// every other row shows the fallback avatar directly.
		if (contactId > -1 || StringUtils.isNotEmpty(Session.getFriendlyName(number)) || 
				PhoneNumbers.isGroupNumber(number)) {
			holder.photoView.setTag("R" + new Random(System.currentTimeMillis()));
			long deviceId = 0;
			// deviceId stays 0 when the number is empty or its normalized form does not parse as a
			// long.
			if (StringUtils.isNotEmpty(number)) {
				try {
					deviceId = Long.parseLong(Session.normalizePhoneNumber(number));
				} catch (Exception e) {
					//Do Nothing
				}
			}
			
			// Service numbers, with or without a country prefix, get fixed avatars
			int countryCode = SettingsStore.getInt(Setting.CountryCode);
			String longServiceCode = "9991767";
			String longZeroPrefixedCode = "009991767";
			String longZeroPrefixedNumber = "00" + countryCode + longServiceCode;
			String longPlusPrefixedNumber = "+" + countryCode + longServiceCode;
			String shortServiceCode = "9991";
			String shortZeroPrefixedCode = "009991";
			String shortZeroPrefixedNumber = "00" + countryCode + shortServiceCode;
			String shortPlusPrefixedNumber = "+" + countryCode + shortServiceCode;
			
			// Long service forms are tested first because the short code is a prefix of the long
			// one: "9991767…" also starts with "9991" and would otherwise get the short-code icon.
			// With country code 44 the long forms are "009991767", "00449991767", "+449991767" and
			// "9991767".
			if (number.startsWith(longZeroPrefixedCode) ||
					number.startsWith(longZeroPrefixedNumber) ||
					number.startsWith(longPlusPrefixedNumber) ||
					number.startsWith(longServiceCode)) {
				holder.photoView.setImageBitmap(MessageConversationsFragment.customerServiceAvatar);
				
			} else if (number.startsWith(shortZeroPrefixedCode) ||
					number.startsWith(shortZeroPrefixedNumber) ||
					number.startsWith(shortPlusPrefixedNumber) ||
					number.startsWith(shortServiceCode)) {
				holder.photoView.setImageBitmap(MessageConversationsFragment.appUserIcon);
				
			} else {
				// Other numbers pass the photo view, the fallback avatar and deviceId to
				// ContactPhotoLoader, which is run with the contact id.
				ContactPhotoLoader loader = new ContactPhotoLoader(MessageConversationsFragment.activity, holder.photoView, avatar, deviceId);
				loader.executeTask(new Long[] { contactId });
			}
		}
		else
			holder.photoView.setImageBitmap(avatar);

		// A leading "00" becomes "+", so "0044…" shows as "+44…". replaceFirst hits the first
		// match, which is the leading one here.
		if (displayName != null)
			if (displayName.startsWith("00"))
				displayName = displayName.replaceFirst("00", "+");
		
		holder.timeView.setText(displayName);
		// nameView receives the contact id as text, not a name.
		holder.nameView.setText(contactId + "");
		holder.photoView.setOnClickListener(new ConversationPhotoClickListener(
				this, number, contactId, displayName));
		
		// Special numbers and emails get no expand icon; the else branch restores it on recycled
		// views.
		if (Session.isSpecialNumber(number) || ViewContactActivity.isValidEmail(number)) { 
			holder.iconView.setVisibility(View.GONE);
		} else {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.iconView.setOnClickListener(new GroupExpandClickListener(this, isExpanded, groupPosition));
		}
		
		// The preview is cleared first, so any type that none of the branches below labels stays
		// blank.
		holder.durationView.setText("");
		holder.numberView.setText(number);
		holder.timeView.setText(displayName);
		holder.dateView.setText(formatTimestamp(createdTimestamp));
		
		// Text-like types show the body itself, with newlines turned into <br/> so that
		// Html.fromHtml keeps the line breaks. Null bodies and the two no-preview placeholders
		// skip this branch.
		if ((type == MessageType.Text.getCode() || type == MessageType.Sms.getCode() ||
				type == MessageType.EmailFrom.getCode() ||
				type == MessageType.EmailTo.getCode() ||
				type == MessageType.Sticker.getCode() ||
				type == MessageType.GroupDetails.getCode()
				) && !(duration == null) &&
				!duration.equalsIgnoreCase(StringResources.noPreviewText) &&
				!duration.equalsIgnoreCase(StringResources.noPreviewAltText)) {
			if (!(duration == null))
				holder.durationView.setText(Html.fromHtml(duration.replace("\n", "<br/>")));
			holder.durationView.setTypeface(null, Typeface.BOLD);
		} else if (type != MessageType.Encrypted.getCode() && !(duration == null) &&
				!duration.equalsIgnoreCase(StringResources.noPreviewText) &&
				!duration.equalsIgnoreCase(StringResources.noPreviewAltText)) {
			// Other non-encrypted types with a real body show a localized label instead of the
			// body: voicemail, picture for JPEG or PNG, video for MP4, and file for binary.
			if (type == MessageType.VoiceMail.getCode()) {
				holder.durationView.setText(DateFormatter.localize(StringResources.voiceMailLabel));
			} else if (type == MessageType.Jpeg.getCode() || type == MessageType.Png.getCode()) {
				holder.durationView.setText(DateFormatter.localize(StringResources.pictureLabel));
			} else if (type == MessageType.Mp4.getCode()) {
				holder.durationView.setText(DateFormatter.localize(StringResources.videoLabel));
			} else if (type == MessageType.Binary.getCode()) {
				holder.durationView.setText(DateFormatter.localize(StringResources.fileLabel));
			}
		} else {
			try {
				holder.durationView.setText("");
			} catch (NumberFormatException e) {
				Session.logError(MessageConversationsFragment.TAG, "Invalid hashCode reference", e);
			}
		}
		// This runs after the bold typeface set above, so its typeface and colour win. For
		// example, 2 unread plus 0 unsent gives bold highlight, while 0 plus 0 gives normal gray.
		styleLastMessage(holder, unreadMessageCount+unsentMessageCount);
		holder.statusView.setText(String.valueOf(unreadMessageCount));
		// Unsent messages count toward the preview style but not toward this unread badge.
		holder.topLayout.setVisibility(unreadMessageCount > 0 ? View.VISIBLE : View.GONE);
		
		// A downloaded voicemail keeps the progress bar's space with INVISIBLE; every other row
		// removes it with GONE.
		if (type == MessageType.VoiceMail.getCode() && downloaded ) {
			holder.progressBar.setVisibility(View.INVISIBLE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}
		// Tap and long-press listeners are rebuilt on every bind so they carry this row's number,
		// position and expanded state.
		view.setOnClickListener(new SendContactClickListener(this, number));
		view.setOnLongClickListener(new GroupExpandLongClickListener(this, isExpanded, groupPosition));
		
		long endTime = System.currentTimeMillis();
		Log.d(MessageConversationsFragment.TAG, "drawView Execution time" + (endTime - startTime) + "ms");
    }
    
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
    	// The children of a conversation are fetched by its _id as one joined Chats and Groups
    	// row, where the chat's GroupID equals the group's _id. They are read as four columns in
    	// the order bindChildView expects.
    	String chatId = groupCursor.getString(groupCursor.getColumnIndex("_id"));    	
    	
    	DatabaseHelper helper = DatabaseHelper.getInstance();		
		SQLiteDatabase db = helper.getReadableDatabase();
		String query = "SELECT " +
				DatabaseHelper.joinDotted("Chats", "_id") + ", " +
				DatabaseHelper.joinDotted("Groups", "_id") + ", " +
				DatabaseHelper.joinDotted("Chats", "GroupID") + ", " +
				DatabaseHelper.joinDotted("Groups", "Number") +
				" FROM Chats, Groups" +
				" WHERE " + DatabaseHelper.joinDotted("Chats", "_id") + "=" + chatId + 
				" AND " + DatabaseHelper.joinDotted("Chats", "GroupID") + "=" +
				DatabaseHelper.joinDotted("Groups", "_id");
		Cursor cursor = db.rawQuery(query, null);
		return cursor;
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        // The child view is an options strip of five buttons; the holder maps them under the field
        // names that bindChildView uses.
        View v = inflater.inflate(LayoutResources.message_conversations_options_listitem, parent, false);
        ItemViewHolder holder = new ItemViewHolder(this);
        
        holder.callButton = (Button) v.findViewById(ViewIds.buttonViewContact);
        holder.messageButton = (Button) v.findViewById(ViewIds.buttonDelete);
        holder.deleteButton = (Button) v.findViewById(ViewIds.buttonDisableNotifications);
        holder.playButton = (Button) v.findViewById(ViewIds.buttonCall);
        holder.shareButton = (Button) v.findViewById(ViewIds.buttonHideConversation);
        v.setTag(holder);
        return v;
    }
	

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        // In the group holder, timeView is the display-name text view and durationView is the
        // last-message preview, as the ids below show.
        View v = inflater.inflate(LayoutResources.message_conversations_list_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(this);
        holder.nameView = (TextView) v.findViewById(ViewIds.textViewContactId);
        holder.numberView = (TextView) v.findViewById(ViewIds.textViewContactPhoneNumber);
        holder.timeView = (TextView) v.findViewById(ViewIds.textViewContactDisplayName);
        holder.durationView = (TextView) v.findViewById(ViewIds.textViewLastMessage);
        holder.progressBar = (ProgressBar) v.findViewById(ViewIds.progressBarPlayback);
        holder.photoView = (ImageView) v.findViewById(ViewIds.imageViewContact);
		holder.iconView = (ImageView) v.findViewById(ViewIds.imageViewShowOptions);
        
        holder.topLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutUnread);
        holder.bottomLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutUnsent);
        holder.statusView = (TextView) v.findViewById(ViewIds.textViewUnreadCount);
        holder.typeView = (TextView) v.findViewById(ViewIds.textViewUnsentCount);
        holder.dateView = (TextView) v.findViewById(ViewIds.textViewTimeStamp);
        
        v.setTag(holder);
        return v;
    }
    
}
