/*
 * Shows the conversation list, one row per chat with fields of its latest message, from an SQLite
 * cursor built in queryConversations. Nearly all state is static: the bound views, the database
 * handles, the current cursor and adapter. Static helpers and the click listeners wired in
 * onCreateView reach it without an instance. onCreate caches avatars and strings, and onCreateView
 * binds views and listeners. onResume calls loadAdapter to run the query and attach a new adapter,
 * and refreshConversations later re-queries into that adapter. onPause and onStop close the
 * cursor, and onStop also drops the adapter and undoes the audio setup made in onResume.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialog.ChangePasswordDialog;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.ApiSupport;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;

public class MessageConversationsFragment extends BaseFragment
{
	/**
	 * View fields are static and hold the views of the most recent onCreateView; static methods
	 * that touch them must run after it.
	 */
	protected static Button markAsReadButton;
	protected static Button privacyButton;

	
	final static String TAG = MessageConversationsFragment.class.getName();

	
	/**
	 * Decoded once in onCreate and kept for the life of the process; the first three are cropped
	 * to circles.
	 */
	protected static Bitmap defaultAvatar;
	protected static Bitmap defaultGroupAvatar;
	protected static Bitmap defaultEmailAvatar;
	protected static Bitmap appUserIcon;
	protected static Bitmap customerServiceAvatar;

	/**
	 * Reloaded from resources on every onCreate; deleteConversations reads the first two.
	 */
	public static String deleteConversationText;
	public static String deleteText;
	public static String cancelText;
	public static String callText;
	
	protected static AudioManager audioManager;
	protected static Button addGroupButton;
	protected static ToggleButton searchToggle;
	protected static ToggleButton settingsToggle;
	protected static LinearLayout optionsLayout;
	protected static TextView titleView;
	protected static PatchedExpandableListView conversationList;
	
	protected static EditText filterEditText;

	protected static Button clearSearchButton;
	protected static Button cancelSearchButton;

	protected static LinearLayout filterLayout;
	protected static TextView newMessagesView;
	protected static RelativeLayout noConversationsLayout;
	protected static LinearLayout searchLayout;
	protected static TextView noSearchResultsView;
	protected static LinearLayout quickMenuLayout;
	protected static Button deleteButton;
	/**
	 * Set by buildSearchFilter and queryConversations; countChats relies on sqlLiteDb having been
	 * set by an earlier query.
	 */
	protected static DatabaseHelper db;
	protected static SQLiteDatabase sqlLiteDb;
	/**
	 * The current conversation result, replaced on each query and handed to the adapter.
	 */
	protected static Cursor cursor;
	protected static MessageConversationsAdapter adapter;
	protected static PlaybackProgressTask conversationState;
	/**
	 * queryConversations declares a local with this name, so it never writes this field.
	 */
	protected static String currentFilter="";
	protected LayoutInflater _inflater;

	/**
	 * Set in onCreate; the keyboard helpers need it to reach system services.
	 */
	protected static Activity activity;

	static
	{
		// Sets the fragmentId field that this class inherits.
		fragmentId = "I1";
	}

	/**
	 * Correlated subquery: for each Chats row it takes the newest Messages row of the same GroupID
	 * (Date DESC LIMIT 1). It only works inside a query whose FROM includes Chats, and it yields
	 * NULL for a group with no messages.
	 */
	protected static final String messageQuerySuffix=" FROM Messages " +
			"WHERE "
			+ DatabaseHelper.joinDotted("Messages", "GroupID")+"="+DatabaseHelper.joinDotted("Chats", "GroupID")+" "
			+ "ORDER BY "+ DatabaseHelper.joinDotted("Messages", "Date")+" DESC LIMIT 1";
	protected static final String messageSelect="SELECT "+DatabaseHelper.joinDotted("Messages", "Message")+messageQuerySuffix;
	protected static final String typeSelect="SELECT "+DatabaseHelper.joinDotted("Messages", "Type")+messageQuerySuffix;
	protected static final String idSelect="SELECT "+DatabaseHelper.joinDotted("Messages", "_id")+messageQuerySuffix;
	protected static final String directionSelect="SELECT "+DatabaseHelper.joinDotted("Messages", "Direction")+messageQuerySuffix;
	protected static final String isNewSelect="SELECT "+DatabaseHelper.joinDotted("Messages", "Is_New")+messageQuerySuffix;
	protected static final String statusSelect="SELECT "+DatabaseHelper.joinDotted("Messages", "Status")+messageQuerySuffix;
	protected static final String referenceSelect="SELECT "+DatabaseHelper.joinDotted("Messages", "Reference")+messageQuerySuffix;
	/**
	 * The seven subqueries each return one column of that same newest message. The trailing ", "
	 * lets the next selected column follow directly.
	 */
	protected static final String messageColumns="("+messageSelect+"), ("+typeSelect+"), ("+idSelect+"), ("+directionSelect+"), ("+isNewSelect+"), ("+statusSelect+"), ("+referenceSelect+"), ";

	/**
	 * Turns search text into a WHERE prefix listing the groups that have a message containing it.
	 * The result ends in " AND " so the caller can append further conditions.
	 */
	protected static String buildSearchFilter(final String filter)
	{
		db = DatabaseHelper.getInstance();
		sqlLiteDb = db.getWritableDatabase();

		// The filter is bound as a parameter and wrapped in %, giving a case-insensitive substring
		// match; % or _ typed by the user act as LIKE wildcards.
		String query="SELECT DISTINCT GroupID FROM Messages WHERE lower(Message) LIKE lower(?)";
		Cursor getGroups=sqlLiteDb.rawQuery(query, new String[] { "%"+filter+"%" });
		
		//Build AND|OR statements based on number of results
		String queryResult=" (";
		int elements=getGroups.getCount();
		// With no matching group, the prefix keeps only chats whose GroupID is -1.
		if((elements)==0)
		{
			queryResult=" GroupID=-1 AND ";
		}
		else
		{
			// Groups 3 and 7 give " (GroupID=3 OR GroupID=7) AND "; a single group 5 gives "
			// (GroupID=5) AND ".
			for(int i=0;i<elements;i++)
			{
				String currentGroup;
				getGroups.moveToNext();
				currentGroup="GroupID="+getGroups.getInt(0);
				queryResult+=currentGroup;
				if(i!=elements-1)
					queryResult+=" OR ";
				else
					queryResult+=") AND ";
			}
		}
		getGroups.close();
		return queryResult;
	}

	/**
	 * Builds one of three queries and stores the result in the static cursor. forSMS restricts to
	 * the user's own chats with a non-empty PrettyName; empty search text lists every chat;
	 * otherwise the search prefix and the user restriction both apply. All three sort by chat
	 * date, newest first.
	 */
	protected static void queryConversations(boolean forSMS, final String filter)
	{	
		db = DatabaseHelper.getInstance();
		sqlLiteDb = db.getWritableDatabase();
		
		// The branch is chosen from the live text of filterEditText, not from the filter argument,
		// which is never read.
		String currentFilter=filterEditText.getText().toString();
		String query;
		if(forSMS)
		{
			// The user id is found by matching Users.Number to the UserExt setting, concatenated
			// into the SQL as a long.
			String chatIDQuery="SELECT _id FROM Users WHERE Number="+SettingsStore.getLong(Setting.UserExt);
			// Column positions are shared by all three branches: 0–7 Chats fields from UserID to
			// FromLabel, 8 and 9 Groups _id and Number, 10–16 the latest message's Message, Type,
			// _id, Direction, Is_New, Status and Reference, 17 PrettyName.
			query="SELECT "+DatabaseHelper.joinDotted("Chats", "UserID")+", "
					+DatabaseHelper.joinDotted("Chats", "GroupID")+", "
					+DatabaseHelper.joinDotted("Chats", "Date")+", "
					+DatabaseHelper.joinDotted("Chats", "NewTextMessages")+", "
					+DatabaseHelper.joinDotted("Chats", "NewVoicemails")+", "
					+DatabaseHelper.joinDotted("Chats", "UnsentMessages")+     ", "
					+DatabaseHelper.joinDotted("Chats", "UseSMS")+           ", "
					+DatabaseHelper.joinDotted("Chats", "FromLabel")+        ", "
					+DatabaseHelper.joinDotted("Groups", "_id")+               ", "
					+DatabaseHelper.joinDotted("Groups", "Number")+           ", "
					+messageColumns
					+DatabaseHelper.joinDotted("Chats", "PrettyName")+" "
					+"FROM Chats, Groups "
					+"WHERE "+DatabaseHelper.joinDotted("Chats", "UserID")+" IN ("+chatIDQuery+") AND "
					+DatabaseHelper.joinDotted("Chats", "PrettyName")+"!='' AND "
					+DatabaseHelper.joinDotted("Chats", "GroupID")+"="+DatabaseHelper.joinDotted("Groups", "_id")+" "
					+"ORDER BY "+DatabaseHelper.joinDotted("Chats", "Date")+" DESC;";
		}
		else if(currentFilter!=null && currentFilter.equalsIgnoreCase(""))
		{	
			// No user restriction and no PrettyName check in this branch.
			String chatIDQuery="SELECT _id FROM Users WHERE Number="+SettingsStore.getLong(Setting.UserExt);
			query="SELECT "+DatabaseHelper.joinDotted("Chats", "UserID")+", "
					+DatabaseHelper.joinDotted("Chats", "GroupID")+", "
					+DatabaseHelper.joinDotted("Chats", "Date")+", "
					+DatabaseHelper.joinDotted("Chats", "NewTextMessages")+", "
					+DatabaseHelper.joinDotted("Chats", "NewVoicemails")+", "
					+DatabaseHelper.joinDotted("Chats", "UnsentMessages")+     ", "
					+DatabaseHelper.joinDotted("Chats", "UseSMS")+           ", "
					+DatabaseHelper.joinDotted("Chats", "FromLabel")+        ", "
					+DatabaseHelper.joinDotted("Groups", "_id")+               ", "
					+DatabaseHelper.joinDotted("Groups", "Number")+           ", "
					+messageColumns
					+DatabaseHelper.joinDotted("Chats", "PrettyName")+" "
					+"FROM Chats, Groups "
					+"WHERE " 
					+DatabaseHelper.joinDotted("Chats", "GroupID")+"="+DatabaseHelper.joinDotted("Groups", "_id")+" "
					+"ORDER BY "+DatabaseHelper.joinDotted("Chats", "Date")+" DESC;";
		}
		else
		{	
			// The prefix from buildSearchFilter is placed right after WHERE, before the user and
			// join conditions.
			String filterQuery=buildSearchFilter(currentFilter);
			String chatIDQuery="SELECT _id FROM Users WHERE Number="+SettingsStore.getLong(Setting.UserExt);
			query="SELECT "+DatabaseHelper.joinDotted("Chats", "UserID")+", "
					+DatabaseHelper.joinDotted("Chats", "GroupID")+", "
					+DatabaseHelper.joinDotted("Chats", "Date")+", "
					+DatabaseHelper.joinDotted("Chats", "NewTextMessages")+", "
					+DatabaseHelper.joinDotted("Chats", "NewVoicemails")+", "
					+DatabaseHelper.joinDotted("Chats", "UnsentMessages")+     ", "
					+DatabaseHelper.joinDotted("Chats", "UseSMS")+           ", "
					+DatabaseHelper.joinDotted("Chats", "FromLabel")+        ", "
					+DatabaseHelper.joinDotted("Groups", "_id")+               ", "
					+DatabaseHelper.joinDotted("Groups", "Number")+           ", "
					+messageColumns
					+DatabaseHelper.joinDotted("Chats", "PrettyName")+" "
					+"FROM Chats, Groups "
					+"WHERE "+filterQuery
					+DatabaseHelper.joinDotted("Chats", "UserID")+" IN ("+chatIDQuery+") AND "
					+DatabaseHelper.joinDotted("Chats", "GroupID")+"="+DatabaseHelper.joinDotted("Groups", "_id")+" "
					+"ORDER BY "+DatabaseHelper.joinDotted("Chats", "Date")+" DESC;";
		}

		// The previous cursor is replaced by the new one here.
		cursor = sqlLiteDb.rawQuery(query, null);
	}

	/**
	 * Re-queries into the existing adapter instead of building a new one. It does nothing while
	 * the fragment has no activity, and it skips the query while the adapter is null, for example
	 * after onStop.
	 */
	private static void refreshScreen(boolean forSMS)
	{
		try
		{
			if(activity!=null)
			{
				if(adapter!=null)
				{	
					// The literal has no effect; queryConversations takes its filter from
					// filterEditText.
					String filter = " GroupID=-1 AND ";
					queryConversations(forSMS,filter);
					adapter.changeCursor(cursor);
					adapter.notifyDataSetChanged();
					// The first conversation shows the list that an empty load left hidden.
					if (cursor.getCount() > 0 && conversationList.getVisibility() != View.VISIBLE) {
						conversationList.setVisibility(View.VISIBLE);
						noConversationsLayout.setVisibility(View.GONE);
						noSearchResultsView.setVisibility(View.GONE);
					}
				}
				// Runs when an activity exists, even when no adapter is set.
				MainActivity.updateUnreadCounts();
			}
		}
		catch (Exception e) 
		{
			// Any failure, including an unbound view, is logged and dropped; updateUnreadCounts is
			// then skipped.
			Session.logError(TAG, "Exception updating screen", e);
		}
	}
	
	/**
	 * False before onCreateView binds filterLayout; INVISIBLE still counts as visible.
	 */
	public static boolean isFilterVisible()
	{
		return filterLayout!=null && filterLayout.getVisibility()!=View.GONE;
	}

	/**
	 * toggleSoftInputFromWindow shows the keyboard when hidden and hides it when shown, but
	 * onKeyboardShown is reported either way.
	 */
	protected static void toggleKeyboard()
	{
		if(filterEditText!=null)
		{
			InputMethodManager imm =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInputFromWindow(filterEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			MainActivity.onKeyboardShown();
		}
	}

	protected static void hideKeyboard()
	{
		if(filterEditText!=null)
		{
			InputMethodManager imm =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);
			MainActivity.onKeyboardHidden();
		}
	}

	/**
	 * The names are crossed: this one calls hideOptionsAnimated and the next calls showOptions,
	 * and toggleOptions relies on that pairing.
	 */
	protected static void showOptions()
	{
		MainActivity.hideOptionsAnimated(settingsToggle,optionsLayout,titleView);
	}
	
	protected static void hideOptions()
	{
		MainActivity.showOptions(settingsToggle,optionsLayout,titleView);
	}
	
	/**
	 * A visible panel goes through showOptions, which hides it; any other state goes through
	 * hideOptions, which shows it. Before views are bound, nothing happens.
	 */
	protected static void toggleOptions()
	{
		if(optionsLayout!=null)
		{
			if(optionsLayout.getVisibility()==View.VISIBLE)
			{	
				showOptions();
			}
			else
			{	
				hideOptions();
			}
		}
	}

	/**
	 * Opens or closes the search row and filter together and returns true only when it opened
	 * them. searchLayout must already be bound, since a null filterLayout reads as hidden and
	 * leads to the open branch.
	 */
	public static boolean toggleSearch()
	{
		boolean isVisible = false;
		if (!isFilterVisible()) {
			searchLayout.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.VISIBLE);
			filterEditText.requestFocus();
			toggleKeyboard();
			isVisible = true;
		} else {
			hideKeyboard();
			searchLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
		}
		return isVisible;
	}
	
	/**
	 * Setting the text fires the SearchTextWatcher attached in onCreateView.
	 */
	public static void clearFilter()
	{
		filterEditText.setText("");
	}
	
	public static void refreshConversations()
	{	
		refreshScreen(false);
	}
	
	/**
	 * Counts every row in Chats, ignoring the search text and the user restriction used by
	 * queryConversations.
	 */
	protected static int countChats()
	{
		Cursor cursor=sqlLiteDb.rawQuery("SELECT Count(*) FROM Chats", null);
		cursor.moveToFirst();
		int result=cursor.getInt(0);
		cursor.close();
		return result;
	}
	
	/**
	 * Zero or negative gives an empty string; 45 gives "45 secs".
	 */
	protected String formatSeconds(int seconds) 
	{
		return (seconds > 0) ? seconds + " secs" : "";
	}
	
	/**
	 * Only hides the menu for SMS-only apps; nothing here makes it visible again.
	 */
	protected void updateQuickMenu() 
	{
		if (Session.isSmsOnlyApp) {
			quickMenuLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs the query and attaches a new adapter, then chooses between the list, the no-results
	 * text and the empty-conversations layout. It logs how long this took, even after a failure.
	 */
	protected void loadAdapter(boolean forSMS)
	{
		long start=System.currentTimeMillis();
		try
		{
			// Detaching first keeps the list from reading the old adapter while the cursor is
			// replaced.
			conversationList.setAdapter((BaseExpandableListAdapter)null);
			queryConversations(forSMS," GroupID=-1 AND ");
			if(cursor==null || cursor.getCount()<1)
			{	
				conversationList.setVisibility(View.GONE);
				// Kept so that refreshScreen shows the first conversation that arrives.
				adapter = new MessageConversationsAdapter(this,activity, cursor);
				conversationList.setAdapter(adapter);
				// Tells an empty table apart from a result that the search or user restriction
				// left empty.
				int totalChats=countChats();
				String filter = " GroupID=-1 AND ";

				// filter is always this literal, so only totalChats decides. With 4 chats in the
				// table but none matched, the no-results text shows; with 0 chats, the
				// no-conversations layout shows.
				if (filter.equalsIgnoreCase(" GroupID=-1 AND ") && totalChats!=0) {
					noConversationsLayout.setVisibility(View.GONE);
					noSearchResultsView.setVisibility(View.VISIBLE);
				} else {
					noConversationsLayout.setVisibility(View.VISIBLE);
					noSearchResultsView.setVisibility(View.GONE);
				}
			}
			else
			{	
				conversationList.setVisibility(View.VISIBLE);
				noConversationsLayout.setVisibility(View.GONE);
				noSearchResultsView.setVisibility(View.GONE);
				adapter = new MessageConversationsAdapter(this,activity, cursor);
				conversationList.setAdapter(adapter);
	            // The expand listener is attached only in this branch, when the first load finds
	            // conversations.
	            conversationList.setOnGroupExpandListener(new ExclusiveGroupExpandListener(this));
			}
		}
		catch(Exception e)
		{
			Session.logError(TAG, "Messages Table error!", e);
		}
		long end=System.currentTimeMillis();
		long time=(end-start);
		Session.logDebug(TAG, "Adapter total execution time: " + time + "ms");
	}
	
    public void openCreateGroup() {
		Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
		startActivity(intent);
	}
    
	protected void deleteConversations() {
		// Uses texts loaded in onCreate, so onCreate must have run.
		new ConfirmDialog(getActivity(), deleteConversationText, deleteText).show();
	}

	protected void exportConversations() {
		new ChangePasswordDialog(getActivity(), getString(StringResourceIds.Text_Privacy_Settings),
				getString(StringResourceIds.Text_Password_Protection)).show();
	}
	
	/**
	 * Clears the new-voicemail counts before re-querying, so the refreshed rows show the reset
	 * values.
	 */
	protected void resetAndRefresh() {
		Session.resetAllNewVoicemails();
		refreshConversations();
	}
	
	protected void reloadOnResume() {
		reloadList();
	}
	
	protected void selectLastGroup() {
		// Looks up the chat for the number "00" and deletes it if one exists; -1 means no such
		// chat.
		long chatId = Session.getChatIdByNumber("00");
		if(chatId > -1)
		{
			Session.deleteChat(chatId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		activity=getActivity();

		// The null checks share the decoded bitmaps across fragment instances; each is decoded at
		// most once per process.
		if(defaultAvatar==null)
		{
			defaultAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_avatar));
		}
		
		if(defaultGroupAvatar==null)
		{
			defaultGroupAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_group_avatar));
		}
		
		if(defaultEmailAvatar==null)
		{
			defaultEmailAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_avatar_email));
		}

		if(appUserIcon==null)
		{
			appUserIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.icon_app_user);
		}
		
		if(customerServiceAvatar==null)
		{
			customerServiceAvatar = BitmapFactory.decodeResource(getResources(), DrawableIds.customer_service_avatar);
		}
		
		deleteConversationText=getResources().getString(StringResourceIds.Text_Delete_Conversation);
		deleteText=getResources().getString(StringResourceIds.Text_Delete);
		cancelText=getResources().getString(StringResourceIds.Text_Cancel);
		callText=getResources().getString(StringResourceIds.Text_Call);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		long start=System.currentTimeMillis();
		// Inflated without attaching; the framework adds the returned view to container.
		View view=(View)inflater.inflate(LayoutResources.message_conversations, container, false);
		_inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		conversationList = (PatchedExpandableListView) view.findViewById(android.R.id.list);
		noConversationsLayout=(RelativeLayout)view.findViewById(ViewIds.relativeLayoutNoConversations);
		searchLayout=(LinearLayout)view.findViewById(ViewIds.linearLayoutSearch);
		noSearchResultsView=(TextView)view.findViewById(ViewIds.textViewNoSearchResults);

		conversationList.setTextFilterEnabled(true);
		conversationList.requestFocus();
		newMessagesView=(TextView)view.findViewById(ViewIds.textViewNewMessages);
		searchToggle=(ToggleButton)view.findViewById(ViewIds.toggleButtonSearch);
		addGroupButton=(Button)view.findViewById(ViewIds.buttonAddGroup);
		settingsToggle=(ToggleButton)view.findViewById(ViewIds.toggleButtonSettings);
		settingsToggle.setChecked(false);
		optionsLayout=(LinearLayout)view.findViewById(ViewIds.linearLayoutOptions);
		titleView=(TextView)view.findViewById(ViewIds.textViewTitle);
		markAsReadButton=(Button)view.findViewById(ViewIds.buttonMarkAsRead);
		deleteButton=(Button)view.findViewById(ViewIds.buttonDelete);
		privacyButton = (Button)view.findViewById(ViewIds.buttonPrivacy);
		
		// With secure messaging off, the privacy button is hidden and gets no listener.
		if (SettingsStore.getBooleanByKey(Setting.AllowSecureMessaging)) {
			privacyButton.setOnClickListener(new PrivacyClickListener(this));
		} else
			privacyButton.setVisibility(View.GONE);
		
		View footer = inflater.inflate(LayoutResources.list_footer, null);
		
		footer.setOnClickListener(new ConversationsFooterClickListener(this));
		// The footer is a clickable row at the end of the list with its own listener.
		conversationList.addFooterView(footer);
		deleteButton.setOnClickListener(new DeleteConversationsClickListener(this));
		
		markAsReadButton.setOnClickListener(new ResetClickListener(this));
		settingsToggle.setOnClickListener(new ToggleClickListener(this));
		searchToggle.setOnClickListener(new ResetAllClickListener(this));
		addGroupButton.setOnClickListener(new SendClickListener(this));
		
		quickMenuLayout = (LinearLayout)view.findViewById(ViewIds.linearLayoutQuickFloatingMenu);
		OptionButtonsHolder buttons = new OptionButtonsHolder(getActivity(), view, quickMenuLayout);
		buttons.setOptionsVisible(true, true, true, true);

		filterLayout=(LinearLayout)view.findViewById(ViewIds.linearLayoutFilter);
		filterEditText=(EditText)view.findViewById(ViewIds.editTextFilter);
		filterEditText.addTextChangedListener(new SearchTextWatcher(this));
		clearSearchButton=(Button)view.findViewById(ViewIds.buttonClearSearch);
		clearSearchButton.setOnClickListener(new ClearTextClickListener(this));
		cancelSearchButton=(Button)view.findViewById(ViewIds.buttonCancelSearch);
		cancelSearchButton.setOnClickListener(new CancelSearchClickListener(this));
		buttons.getQuickMessageButton().setOnClickListener(new FirstMenuClickListener(this));
		buttons.getVoicemailButton().setOnClickListener(new SecondMenuClickListener(this));
		buttons.getVideoButton().setOnClickListener(new CaptureVideoClickListener(this));
		buttons.getCameraButton().setOnClickListener(new TakePictureClickListener(this));
		noConversationsLayout.setOnClickListener(new AttachClickListener(this));
		
		// The third argument is true when no group conversation is open (no group number, or "-1").
		AttachmentFlagsHelper.applyFlags(view, buttons, StringUtils.isEmpty(MessagesActivity.groupNumber) || MessagesActivity.groupNumber.equals("-1"));
		
		long end=System.currentTimeMillis();
		long time=(end-start);
		Session.logDebug(TAG, "onCreateView() total execution time: " + time + "ms");
		return view;
	}
	
	@Override  
	public void onPause() 
	{	
		// Keeps the soft keyboard from reopening when the window returns.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The isClosed check allows onPause to run again after the cursor is already closed.
		if(cursor!=null && !cursor.isClosed())
			cursor.close();
		super.onPause();
	}

	@Override  
	public void onResume() 
	{
		long start=System.currentTimeMillis();
		super.onResume();
		
		// The unread count is shown only once chargeCalculator exists.
		if(newMessagesView!=null && CallRouter.chargeCalculator!=null) 
		{
			newMessagesView.setText(""+MainActivity.getUnreadMessageCount());
		}
		
		MainActivity.updateUnreadCounts();

		audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);
		// In-call mode and the voice-call stream are set up here; onStop undoes the mode and
		// Bluetooth SCO.
		if (audioManager != null && ApiSupport.requiresAudioMode()) audioManager.setMode(AudioManager.MODE_IN_CALL);
		Session.enableBluetoothSco(audioManager);
		activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// The deletion runs before reloadOnResume, so the removed chat does not appear in the new
		// list.
		selectLastGroup();
		
		reloadOnResume();
		
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // getView is non-null here because onCreateView has already returned a view.
        View view = this.getView();

		quickMenuLayout = (LinearLayout)view.findViewById(ViewIds.linearLayoutQuickFloatingMenu);
		OptionButtonsHolder buttons = new OptionButtonsHolder(getActivity(), view, quickMenuLayout);
		buttons.setOptionsVisible(true, true, true, true);
		// Rebuilds the option buttons each resume; updateQuickMenu runs afterwards so its hiding
		// is applied last.
		AttachmentFlagsHelper.applyFlags(view, buttons, true);
		updateQuickMenu();
		
		long end=System.currentTimeMillis();
		long time=(end-start);
		Session.logDebug(TAG, "onResume() total execution time: " + time + "ms");
	}
	
	@Override
	public void onStop() 
	{
		// Closing here and in onPause is fine, since closing a closed cursor has no effect.
		if(cursor!=null)
			cursor.close();
		Session.disableBluetoothSco(audioManager);
		// audioManager was set in onResume, which precedes onStop.
		if (ApiSupport.requiresAudioMode()) audioManager.setMode(AudioManager.MODE_NORMAL);
		// With the adapter null, refreshScreen skips the query until the next loadAdapter.
		adapter=null;
		super.onStop();
	}
	
	/**
	 * Always loads the non-SMS query; onResume reaches it through reloadOnResume.
	 */
	protected void reloadList() {
		loadAdapter(false);
	}
}
