/*
 * Runs the dialpad screen: a keypad whose digits filter contacts, a list of recent calls read from
 * the SQLite table Recent_Calls, a search row, and option buttons. Almost all state is static:
 * onCreateView and onResume store this fragment's views in static fields, so MainActivity,
 * listeners and the nested filter view can switch panels through static methods without a fragment
 * reference. Those static methods assume the views were found first; reloadRecents and
 * refreshRecents also need the instance that onResume sets. Key presses add to the contact filter
 * and pick contacts or recents. A call goes through the out-of-credit check and the country-code
 * prompt before MainActivity.startCall.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.notification.NotificationHelper;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;
import com.peltadex.android.horizoncalllibrary.support.RecentCallsAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DialpadFragment extends Fragment {

	private static final String TAG = DialpadFragment.class.getName();

	/**
	 * Filled from string resources in onCreate.
	 */
	protected static String callText;
	protected static String backText;

	/**
	 * Filled from string resources in onCreate.
	 */
	protected static String adUrl;

	protected static ToggleButton settingsToggle;
	protected static LinearLayout optionsLayout;

	protected static TextView badgeView;

	protected static ToggleButton searchToggle;
	protected static ToggleButton missedCallsToggle;

	protected static Button deleteRecentsButton;
	protected static Button startConversationButton;
	protected static Button showConversationsButton;

	protected static LinearLayout showKeypadTab;
	protected static ImageView showKeypadImage;
	protected static TextView showKeypadTitle;

	protected static LinearLayout dialpadTabs;

	protected static LinearLayout filterLayout;

	protected static EditText filterEditText;

	protected static Button clearSearchButton;
	protected static Button cancelSearchButton;

	protected static Button callButton;

	protected static LinearLayout keypadLayout;
	protected static LinearLayout recentsLayout;

	/**
	 * Round avatar decoded once and cached for every later instance, since it is only built while
	 * still null.
	 */
	public static Bitmap defaultAvatar;

	private static DatabaseHelper databaseHelper = null;
	/**
	 * The cursor behind the recents adapter; reloadRecents closes the previous one before it runs
	 * a new query.
	 */
	private static Cursor recentsCursor = null;

	// Flag set while filter active
	protected static boolean filterActive = false;

	/**
	 * Found by id in onCreateView and again in onResume; the static helpers and the nested filter
	 * class reach the keypad text through it.
	 */
	protected static DialpadFragmentAbbeyContactFilter contactFilter;


	static PatchedExpandableListView recentsList;

	private static RelativeLayout noRecentsLayout;

	private static RecentCallsAdapter recentsAdapter;
	private static DialpadFragment instance;

	// Display filters
	protected static String numberFilter = "";
	protected static String typeFilter = "";

	/**
	 * Bound to the main looper, so messages posted from any thread are handled on the UI thread.
	 */
	static final Handler uiHandler = new UiUpdateHandler(Looper.getMainLooper());

	/**
	 * When set, the next hideKeyboard call schedules one delayed retry and clears it.
	 */
	public static boolean keyboardHidePending;

	/**
	 * Keypresses are ignored once the contact filter holds this many characters.
	 */
	protected int maxDigits = 20;

	/**
	 * Re-read from settings on every onResume.
	 */
	protected int callQuality;

	/**
	 * Despite the name, this hides the options row through MainActivity.hideOptionsAnimated and
	 * brings back the missed-calls toggle; toggleOptions calls it when the row is visible.
	 */
	protected static void showOptions() {
		MainActivity.hideOptionsAnimated(settingsToggle, optionsLayout, null);
		missedCallsToggle.setVisibility(View.VISIBLE);
	}

	protected static void setRecentsVisible(boolean recentsVisible) {
		if (recentsVisible) {
			recentsLayout.setVisibility(View.VISIBLE);
		} else {
			recentsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opposite of showOptions: shows the options row through MainActivity.showOptions and hides
	 * the missed-calls toggle.
	 */
	protected static void hideOptions() {
		MainActivity.showOptions(settingsToggle, optionsLayout, null);
		missedCallsToggle.setVisibility(View.GONE);
	}

	/**
	 * Returns true when no country code is stored (value 0); it then opens the prompt with option
	 * 1 and saves the number as pending, and the caller must not start the call.
	 */
	private static boolean handleMissingCountryCode(final String number) {

		boolean result = false;

		if (SettingsStore.getInt(Setting.CountryCode) == 0) {
			result = true;
			MainActivity.promptCountryCode(MainActivity.getInstance(), 1);
			CallRouter.routingState.setPendingNumber(number);
		}

		return result;
	}

	/**
	 * Does nothing before the view exists; otherwise flips the options row from its current
	 * visibility.
	 */
	protected static void toggleOptions() {

		if (optionsLayout != null) {
			if (optionsLayout.getVisibility() == View.VISIBLE) {
				showOptions();
			} else {
				hideOptions();
			}
		}
	}

	/**
	 * Returns the keypad's visibility after the flip, or GONE when no view has been created.
	 */
	public static int toggleKeypadVisibility() {

		int result = View.GONE;

		if (keypadLayout == null) {
			result = View.GONE;
		} else {
			if (isKeypadHidden()) {
				showKeypad();
			} else {
				hideKeypad();
			}

			result = keypadLayout.getVisibility();
		}

		return result;
	}

	/**
	 * Counts a missing view or an INVISIBLE keypad as hidden, not just GONE.
	 */
	public static boolean isKeypadHidden() {

		boolean result = true;

		if (keypadLayout != null) {
			if (keypadLayout.getVisibility() == View.VISIBLE) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * The soft keyboard is hidden even when no keypad exists yet.
	 */
	public static void hideKeypad() {

		if (keypadLayout != null) {
			keypadLayout.setVisibility(View.GONE);

			MainActivity.onKeypadHidden();
			MainActivity.setTabIcon(showKeypadImage, MainActivity.restoreDialpadIcon);
			showKeypadTitle.setText(MainActivity.showDialpadText);
		}

		hideKeyboard();
	}

	public static void showKeypad() {

		if (keypadLayout != null) {
			keypadLayout.setVisibility(View.VISIBLE);

			MainActivity.onKeypadShown();
			MainActivity.setTabIcon(showKeypadImage, MainActivity.minimizeDialpadIcon);
			showKeypadTitle.setText(MainActivity.hideDialpadText);
		}

		hideKeyboard();
	}

	public static void showMissedCalls() {

		// Becomes the LIKE pattern "%Missed%" on the Type column.
		typeFilter = "Missed";

		refreshRecents();

	}

	public static void clearTypeFilter() {

		typeFilter = "";

		refreshRecents();
	}

	/**
	 * The input type is switched to numbers each time, overriding the caps-characters type set in
	 * onCreateView.
	 */
	protected static void showKeyboard() {

		if (filterEditText != null) {

			MainActivity.hideTabs();

			filterEditText
					.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

			InputMethodManager mgr = (InputMethodManager) MainActivity.getInstance()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.toggleSoftInputFromWindow(
					filterEditText.getApplicationWindowToken(),
					InputMethodManager.SHOW_FORCED, 0);
		}
	}

	protected static void hideKeyboard() {

		if (filterEditText != null) {

			// Schedule one more attempt at hiding the keyboard shortly afterwards
			if (keyboardHidePending) {
				keyboardHidePending = false;
				ScheduledExecutorService scheduler = Executors
						.newSingleThreadScheduledExecutor();
				scheduler.schedule(new HideKeyboardTask(), 500,
						TimeUnit.MILLISECONDS);
				scheduler.shutdown();
			}

			InputMethodManager mgr = (InputMethodManager) MainActivity.getInstance()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);
		}
	}

	public static void toggleFilter() {

		// Entering search: the keypad is hidden before focus moves to the text field, and
		// showKeyboard runs last. showRecents shows the main tabs and showKeyboard then hides
		// them, so the tabs end up hidden.
		if (!isFilterVisible()) {

			// Start filter

			optionsLayout.setVisibility(View.GONE);
			settingsToggle.setVisibility(View.GONE);
			missedCallsToggle.setVisibility(View.GONE);

			hideKeypad();

			filterLayout.setVisibility(View.VISIBLE);

			filterEditText.requestFocus();

			showRecents();

			showKeyboard();

		} else {

			// End filter

			hideKeyboard();

			settingsToggle.setVisibility(View.VISIBLE);
			missedCallsToggle.setVisibility(View.VISIBLE);

			showKeypad();

			// Shows the main tabs only while the dialpad tabs are hidden, so the two tab rows do
			// not appear together.
			if (dialpadTabs.getVisibility() != View.VISIBLE) {
				MainActivity.showTabs();
			}

			filterLayout.setVisibility(View.GONE);
			// Empties the search text so the next search starts blank.
			filterEditText.setText("");
		}
	}

	/** For MainActivity's back key: the search row is open. */
	public static boolean isExpanded() {
		return isFilterVisible();
	}

	/** For MainActivity's back key: closes the search row. */
	public static void collapse() {
		if (isFilterVisible()) {
			toggleFilter();
		}
	}

	/**
	 * Called when a call has ended and been added to the recent calls, on the main thread. The
	 * list shows it only while the dialpad is on screen.
	 */
	public static void onCallFinished() {
		refreshRecents();
	}

	/**
	 * Any state but GONE counts as visible, INVISIBLE included; false before the view exists.
	 */
	public static boolean isFilterVisible() {

		boolean result = false;

		if ((filterLayout != null) && (filterLayout.getVisibility() != View.GONE)) {
			result = true;
		}

		return result;
	}

	public static void openConversations() {

		// Uses the MainActivity instance as context and its messages text as the title.
		OpenConversationsTask openConversations = new OpenConversationsTask(
				MainActivity.getInstance(), MainActivity.messagesText,
				MainActivity.getInstance().getString(StringResourceIds.Text_Conversation_Show));
		openConversations.open();
	}

	protected static void clearRecentCalls() {

		// Deletes every row with no where clause, before the list is rebuilt.
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete("Recent_Calls", null, null);

		reloadRecents();

		// clearTypeFilter calls refreshRecents, so the list is queried a second time, now with no
		// type filter.
		clearTypeFilter();

		missedCallsToggle.setChecked(false);
	}

	/**
	 * Does nothing until onCreateView has found the list. Errors, including a null instance before
	 * the first onResume, are logged and not thrown.
	 */
	public static void refreshRecents() {

		try {
			if (recentsList != null) {
				MainActivity.updateMissedCallCount();
				reloadRecents();
				if (recentsAdapter != null) {
					// The adapter is only told about changes while the fragment is attached to an
					// activity.
					if (instance.getActivity() != null) {
						recentsAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			Session.logError(TAG, "Exception updating screen", e);
		}
	}

	/**
	 * Sends an empty message to UiUpdateHandler on the main looper, only once the call button
	 * exists.
	 */
	public static void requestRedraw() {

		if (callButton != null) {
			try {
				Message message = new Message();
				uiHandler.sendMessage(message);
			} catch (Exception e) {
				Session.logError("KeypadActivity",
						"Exception updating screen.", e);
			}
		}
	}

	/**
	 * The call button's background depends on whether advert mode is on.
	 */
	protected static void updateCallButton() {

		if (Session.isAdvertMode()) {
			callButton.setBackgroundResource(DrawableIds.dialpad_incall);
		} else {
			callButton.setBackgroundResource(DrawableIds.tab_dialpad_call);
		}
	}

	protected static void reloadRecents() {

		try {

			// Detaches the adapter before the old cursor is closed below, so the list never reads
			// a closed cursor.
			recentsList.setAdapter((BaseExpandableListAdapter) null);

			String[] search = new String[2];
			search[0] = "%" + typeFilter + "%";
			search[1] = "%" + numberFilter + "%";

			databaseHelper = DatabaseHelper.getInstance();
			if (recentsCursor != null) {
				recentsCursor.close();
			}
			// Groups rows by number, type and hour: epoch seconds are divided by 3600 and
			// multiplied back, so calls at 14:05 and 14:50 to one number share the 14:00 bucket,
			// and COUNT(*) gives the size of each group. At most 100 groups are returned, newest
			// first.
			recentsCursor = databaseHelper
					.getReadableDatabase()
					.rawQuery(
							"SELECT _id, Type, Number, Date, Duration, Units, Data_Used, COUNT(*), "
									+ " datetime((strftime('%s',Date) / 3600) * 3600, 'unixepoch') interval "
									+ " FROM Recent_Calls "
									+ "WHERE Type LIKE ? AND Number LIKE ? "
									+ "GROUP BY Number, Type, interval "
									+ "ORDER BY Date DESC LIMIT 100", search);

			// With no rows and no number filter, the no-recents panel and keypad show and the list
			// hides. With no rows but a number filter, the layout is left as it is.
			if (recentsCursor.getCount() == 0) {
				if (StringUtils.isEmpty(numberFilter)) {
					noRecentsLayout.setVisibility(View.VISIBLE);
					keypadLayout.setVisibility(View.VISIBLE);
					setRecentsVisible(false);
				}
			} else {
				noRecentsLayout.setVisibility(View.GONE);
				setRecentsVisible(true);
				// With an open search row the recents stay in front; otherwise the keypad shows
				// too.
				if (filterLayout.getVisibility() == View.VISIBLE) {
					showRecents();
				} else {
					keypadLayout.setVisibility(View.VISIBLE);
				}
			}

			// Only create the adapter while attached to an activity
			if (instance.getActivity() != null) {

				recentsAdapter = new RecentCallsAdapter(instance.getActivity(),
						instance.getActivity(), recentsCursor);

				recentsList.setAdapter(recentsAdapter);

				recentsList
						.setOnGroupExpandListener(new RecentsGroupExpandListener());
			}
		} catch (Exception e) {
			Session.logError(TAG, "Error contacting Db", e);
		}
	}

	/**
	 * Used while the contact filter holds text; the dialpad tabs replace the main tabs.
	 */
	protected static void showContacts() {

		// Save flag to show that the filter is active
		filterActive = true;

		// Hide the recents, show the keypad
		setRecentsVisible(false);
		keypadLayout.setVisibility(View.VISIBLE);

		// Hides the no-recents panel when the list shows one child view or none.
		if (recentsList.getChildCount() <= 1) {
			noRecentsLayout.setVisibility(View.GONE);
		}

		// Show the dialpad tabs and the contact filter
		dialpadTabs.setVisibility(View.VISIBLE);
		contactFilter.setVisibility(View.VISIBLE);

		MainActivity.hideTabs();
	}

	/**
	 * Opposite of showContacts: recents in front, dialpad tabs and filter hidden, main tabs shown.
	 */
	protected static void showRecents() {

		// Save flag to show that the filter is inactive
		filterActive = false;

		// Use the recents layout
		setRecentsVisible(true);

		// Hide the dialpad tabs and the contact filter
		dialpadTabs.setVisibility(View.GONE);
		contactFilter.setVisibility(View.GONE);

		MainActivity.showTabs();
	}

	protected void sendDtmfTone(char number) {

		// Maps '*' to 10, '#' to 11 and a digit to its value ('7' gives 7). The result is passed
		// to CallActivity.setCallVolume only in advert mode.
		int tone;

		if (number == '*') {
			tone = 10;

		} else if (number == '#') {
			tone = 11;
		} else {
			tone = Integer.valueOf(number - '0');
		}

		if (Session.isAdvertMode()) {
			CallActivity.setCallVolume(tone);
		}
	}

	/**
	 * The conditions short-circuit: if the out-of-credit check returns true, the country code is
	 * not checked and no call starts.
	 */
	public void dial(String number) {

		if (!MainActivity.showOutOfCreditIfNeeded(null, this, number)
				&& !handleMissingCountryCode(number)) {
			MainActivity.startCall(MainActivity.getInstance(), number, true);
		}
	}

	/**
	 * Does nothing without a network. In advert mode it opens CallActivity with ResumeCall and
	 * then goes on with the steps below.
	 */
	protected void handleDial(String number, View view) {

		if (Session.ensureNetworkConnected(getActivity())) {

			if (Session.isAdvertMode()) {
				Intent intent = new Intent(view.getContext(),
						CallActivity.class);
				intent.putExtra("ResumeCall", true);
				startActivity(intent);
			}

			// Filter texts shorter than three characters do nothing.
			if (contactFilter.getFilterText().length() >= 3) {
				// DTX special code
				if (number.startsWith("0000389")) {

					// replace removes every occurrence, not only the prefix: "000038912" gives
					// "12", which is stored as DtxSkip and shown. "0000389" gives an empty string,
					// so the stored value is shown instead.
					String shortNumber = number.replace("0000389", "");
					if (StringUtils.isEmpty(shortNumber)) {
						contactFilter.setFilterText(""
								+ SettingsStore.getInt(Setting.DtxSkip));
					} else {
						try {
							int dtx = Integer.parseInt(shortNumber);
							SettingsStore.setInt(Setting.DtxSkip, dtx);
							contactFilter.setFilterText(shortNumber);
						} catch (NumberFormatException e) {
							contactFilter.setFilterText(""
									+ SettingsStore.getInt(Setting.DtxSkip));
						}
					}

				} else {

					// The number argument is dialled, but the filter text is what gets recorded as
					// last dialled.
					if (!MainActivity.showOutOfCreditIfNeeded(null, this, number)) {
						if (!tryHandleCountryCode(view, number, 1)) {
							MainActivity.startCall(getActivity(), number, true);
							CallDetails.setLastDialled(contactFilter
									.getFilterText());
						}
					}
				}
			}
		}
	}

	/**
	 * Same rule as handleMissingCountryCode, but the prompt uses this fragment's activity and the
	 * option passed by the caller.
	 */
	protected boolean tryHandleCountryCode(View view, String number, int option) {

		boolean result = false;

		if (SettingsStore.getInt(Setting.CountryCode) == 0) {
			result = true;
			MainActivity.promptCountryCode(getActivity(), option);
			CallRouter.routingState.setPendingNumber(number);
		}

		return result;
	}

	/**
	 * The tone is sent and the filter is shown before the length check, so a key pressed at
	 * maxDigits still does both.
	 */
	protected void onKeyPressed(char number) {

		sendDtmfTone(number);

		contactFilter.setVisibility(View.VISIBLE);

		// With maxDigits 20, a filter already holding 20 characters gets no more.
		if (contactFilter.getFilterText().length() < maxDigits) {
			contactFilter.appendChar(number);

			if (StringUtils.isEmpty(contactFilter.getFilterText())) {
				showRecents();
			} else {
				showContacts();
			}
		}
	}

	/**
	 * Does nothing in advert mode. The insert screen opens only if some activity resolves the
	 * intent, and Session.notificationId is its request code.
	 */
	protected void insertContact(String number, View view) {

		if (!Session.isAdvertMode()) {

			Session.soundEnabled = true;

			// use built-in activity to add the contact
			Intent i = new Intent(Intent.ACTION_INSERT);
			i.setType(ContactsContract.Contacts.CONTENT_TYPE);
			i.putExtra(ContactsContract.Intents.Insert.PHONE, number);

			if (MainActivity.canResolve(i)) {
				startActivityForResult(i, Session.notificationId);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		long time = System.currentTimeMillis();

		super.onCreate(savedInstanceState);

		adUrl = this.getResources().getString(StringResourceIds.ad_url);

		callText = getResources().getString(StringResourceIds.Text_Call);
		backText = getResources().getString(StringResourceIds.Text_Back);

		// The second call sets the stream that stays in effect.
		getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Log.d("onCreate()", (System.currentTimeMillis() - time) + "ms");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		long time = System.currentTimeMillis();

		// Inflated without attaching; the fragment framework adds the returned view to the
		// container.
		View dialpadView = inflater.inflate(LayoutResources.dialpad,
				container, false);

		Button button1 = (Button) dialpadView.findViewById(ViewIds.button1);
		Button button2 = (Button) dialpadView.findViewById(ViewIds.button2);
		Button button3 = (Button) dialpadView.findViewById(ViewIds.button3);
		Button button4 = (Button) dialpadView.findViewById(ViewIds.button4);
		Button button5 = (Button) dialpadView.findViewById(ViewIds.button5);
		Button button6 = (Button) dialpadView.findViewById(ViewIds.button6);
		Button button7 = (Button) dialpadView.findViewById(ViewIds.button7);
		Button button8 = (Button) dialpadView.findViewById(ViewIds.button8);
		Button button9 = (Button) dialpadView.findViewById(ViewIds.button9);

		Button buttonAsterisk = (Button) dialpadView
				.findViewById(ViewIds.buttonAsterisk);
		Button button0 = (Button) dialpadView.findViewById(ViewIds.button0);
		Button buttonHash = (Button) dialpadView.findViewById(ViewIds.buttonHash);

		Button buttonAddPerson = (Button) dialpadView
				.findViewById(ViewIds.buttonAddPerson);

		showKeypadTab = (LinearLayout) dialpadView
				.findViewById(ViewIds.linearLayoutTabShowKeypad);
		showKeypadImage = (ImageView) dialpadView
				.findViewById(ViewIds.tabShowKeypadImageView);
		showKeypadTitle = (TextView) dialpadView
				.findViewById(ViewIds.tabShowKeypadTextViewTitle);

		dialpadTabs = (LinearLayout) dialpadView
				.findViewById(ViewIds.linearLayoutTabsDialpad);

		callButton = (Button) dialpadView.findViewById(ViewIds.tabDialpadCall);

		Button deleteNumberButton = (Button) dialpadView
				.findViewById(ViewIds.tabDialpadDelete);

		keypadLayout = (LinearLayout) dialpadView
				.findViewById(ViewIds.linearLayoutKeypad);

		recentsLayout = (LinearLayout) dialpadView
				.findViewById(ViewIds.linearLayoutRecents);

		contactFilter = (DialpadFragmentAbbeyContactFilter) dialpadView
				.findViewById(ViewIds.viewAbbeyContactFilter);
		// Lookups here fill the static view fields used by the static helpers; onResume repeats
		// most of them for this fragment's view.
		contactFilter.setShowAllContacts(false);

		// The decode runs only for the first instance; later instances reuse the cached bitmap.
		if (defaultAvatar == null) {
			defaultAvatar = Session.toCircleBitmap(BitmapFactory
					.decodeResource(getResources(),
							DrawableIds.default_avatar));
		}

		filterLayout = (LinearLayout) dialpadView
				.findViewById(ViewIds.linearLayoutFilter);

		filterEditText = (EditText) dialpadView
				.findViewById(ViewIds.editTextFilter);
		clearSearchButton = (Button) dialpadView
				.findViewById(ViewIds.buttonClearSearch);
		cancelSearchButton = (Button) dialpadView
				.findViewById(ViewIds.buttonCancelSearch);

		noRecentsLayout = (RelativeLayout) dialpadView
				.findViewById(ViewIds.relativeLayoutNoRecents);

		recentsList = (PatchedExpandableListView) dialpadView
				.findViewById(ViewIds.expandableListViewRecents);

		recentsList.setVerticalScrollBarEnabled(false);
		recentsList.setHorizontalScrollBarEnabled(false);

		noRecentsLayout.setOnClickListener(new NoRecentsClickListener(this));

		// Inflated with no parent and added as a list footer with its own click listener.
		View recentsListFooter = inflater.inflate(
				LayoutResources.recents_list_footer, null);
		recentsListFooter.setOnClickListener(new RecentsFooterClickListener(this));

		recentsList.addFooterView(recentsListFooter);

		deleteRecentsButton = (Button) dialpadView
				.findViewById(ViewIds.buttonDeleteRecents);
		startConversationButton = (Button) dialpadView
				.findViewById(ViewIds.buttonStartConversation);
		showConversationsButton = (Button) dialpadView
				.findViewById(ViewIds.buttonShowConversations);

		// Hidden at creation; onFilterResults hides it again but never shows it.
		showConversationsButton.setVisibility(View.GONE);

		searchToggle = (ToggleButton) dialpadView
				.findViewById(ViewIds.toggleButtonSearch);
		missedCallsToggle = (ToggleButton) dialpadView
				.findViewById(ViewIds.toggleButtonShowCallsMissed);
		settingsToggle = (ToggleButton) dialpadView
				.findViewById(ViewIds.toggleButtonSettings);

		optionsLayout = (LinearLayout) dialpadView
				.findViewById(ViewIds.linearLayoutOptions);
		filterLayout = (LinearLayout) dialpadView
				.findViewById(ViewIds.linearLayoutFilter);
		filterLayout
				.setOnFocusChangeListener(new FilterFocusChangeListener(this));

		filterEditText = (EditText) dialpadView
				.findViewById(ViewIds.editTextFilter);
		// Caps-characters type at creation; showKeyboard later switches the field to numbers.
		filterEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		filterEditText.addTextChangedListener(new FilterTextWatcher(this));

		clearSearchButton = (Button) dialpadView
				.findViewById(ViewIds.buttonClearSearch);
		clearSearchButton.setOnClickListener(new ClearSearchClickListener(this));
		cancelSearchButton.setOnClickListener(new CancelSearchClickListener(this));

		settingsToggle
				.setOnClickListener(new SettingsToggleClickListener(this));
		showKeypadTab.setOnClickListener(new ShowKeypadClickListener(this));
		searchToggle.setOnClickListener(new SearchToggleClickListener(this));

		deleteRecentsButton
				.setOnClickListener(new DeleteRecentsClickListener(this));
		startConversationButton
				.setOnClickListener(new StartConversationClickListener(this));
		showConversationsButton
				.setOnClickListener(new ShowConversationsClickListener(this));
		missedCallsToggle.setOnClickListener(new MissedCallsClickListener(this));

		// Set dialpad listeners
		button1.setOnClickListener(new Key1ClickListener(this));
		button2.setOnClickListener(new Key2ClickListener(this));
		button3.setOnClickListener(new Key3ClickListener(this));
		button4.setOnClickListener(new Key4ClickListener(this));
		button5.setOnClickListener(new Key5ClickListener(this));
		button6.setOnClickListener(new Key6ClickListener(this));
		button7.setOnClickListener(new Key7ClickListener(this));
		button8.setOnClickListener(new Key8ClickListener(this));
		button9.setOnClickListener(new Key9ClickListener(this));
		buttonAsterisk.setOnClickListener(new KeyAsteriskClickListener(this));
		buttonAsterisk
				.setOnLongClickListener(new KeyAsteriskLongClickListener(this));
		button0.setOnClickListener(new Key0ClickListener(this));
		buttonHash.setOnClickListener(new KeyHashClickListener(this));

		buttonAddPerson.setOnClickListener(new AddPersonClickListener(this));

		callButton.setOnClickListener(new CallClickListener(this));

		deleteNumberButton.setOnClickListener(new DeleteClickListener(this));

		button0.setOnLongClickListener(new Key0LongClickListener(this));
		deleteNumberButton
				.setOnLongClickListener(new DeleteLongClickListener(this));

		dialpadView.setOnClickListener(new DialpadBackgroundClickListener(this));

		long execution = (System.currentTimeMillis() - time);

		Log.d(TAG, "onCreateView() total execution time: " + execution + "ms");

		return dialpadView;
	}

	@Override
	public void onPause() {

		// Hides the keyboard before the fragment leaves the screen.
		hideKeyboard();

		super.onPause();
	}

	@Override
	public void onResume() {

		long time = System.currentTimeMillis();

		super.onResume();

		// Sets the static instance that reloadRecents and refreshRecents read for the activity.
		instance = this;

		// Finds the views again from this fragment's view, so the static fields point at the views
		// now on screen. optionsLayout, the toggles and the conversation buttons are not re-found
		// and keep the values from onCreateView.
		showKeypadTab = (LinearLayout) this.getView().findViewById(
				ViewIds.linearLayoutTabShowKeypad);
		showKeypadImage = (ImageView) this.getView().findViewById(
				ViewIds.tabShowKeypadImageView);
		showKeypadTitle = (TextView) this.getView().findViewById(
				ViewIds.tabShowKeypadTextViewTitle);

		dialpadTabs = (LinearLayout) this.getView().findViewById(
				ViewIds.linearLayoutTabsDialpad);

		callButton = (Button) this.getView().findViewById(
				ViewIds.tabDialpadCall);

		Button deleteNumberButton = (Button) this.getView().findViewById(
				ViewIds.tabDialpadDelete);

		keypadLayout = (LinearLayout) this.getView().findViewById(
				ViewIds.linearLayoutKeypad);

		recentsLayout = (LinearLayout) this.getView().findViewById(
				ViewIds.linearLayoutRecents);

		contactFilter = (DialpadFragmentAbbeyContactFilter) this.getView()
				.findViewById(ViewIds.viewAbbeyContactFilter);
		contactFilter.setShowAllContacts(false);

		if (defaultAvatar == null) {
			defaultAvatar = Session.toCircleBitmap(BitmapFactory
					.decodeResource(getResources(),
							DrawableIds.default_avatar));
		}

		filterLayout = (LinearLayout) this.getView().findViewById(
				ViewIds.linearLayoutFilter);

		filterEditText = (EditText) this.getView().findViewById(
				ViewIds.editTextFilter);
		clearSearchButton = (Button) this.getView().findViewById(
				ViewIds.buttonClearSearch);
		cancelSearchButton = (Button) this.getView().findViewById(
				ViewIds.buttonCancelSearch);

		noRecentsLayout = (RelativeLayout) this.getView().findViewById(
				ViewIds.relativeLayoutNoRecents);

		recentsList = (PatchedExpandableListView) this.getView().findViewById(
				ViewIds.expandableListViewRecents);

		recentsList.setVerticalScrollBarEnabled(false);
		recentsList.setHorizontalScrollBarEnabled(false);
		recentsList.setOnScrollListener(new RecentsScrollListener(this));

		badgeView = (TextView) this.getView().findViewById(
				ViewIds.textViewBadge);

		// The badge is hidden and every missed-call count cleared each time the dialpad is shown.
		badgeView.setVisibility(View.GONE);
		NotificationHelper.clearAllMissedCounts();

		// Clears both text inputs so each resume starts with an empty filter.
		if (filterEditText != null) {
			filterEditText.setText("");
		}

		if (contactFilter != null) {
			contactFilter.setFilterText("");
		}
		// Net effect of these three calls: keypad visible, recents in front, dialpad tabs and
		// contact filter hidden, main tabs shown, filterActive false.
		showKeypad();
		showContacts();
		showRecents();
		optionsLayout.setVisibility(View.GONE);
		startConversationButton.setVisibility(View.GONE);
		missedCallsToggle.setVisibility(View.VISIBLE);

		// Runs after the panel setup above, so an empty table can still hide the recents and show
		// the no-recents panel.
		reloadRecents();

		Session.showPreviews = true;

		updateCallButton();

		callQuality = SettingsStore.getInt(Setting.CallQuality);

		Log.d("onResume()", (System.currentTimeMillis() - time) + "ms");
	}

	/**
	 * Plays the delete sound, removes one character, then shows recents if the filter is now empty
	 * or contacts if not.
	 */
	protected void refreshSearch() {

		MainActivity.playSound(MainActivity.numberDeleteSoundId);

		contactFilter.deleteLastChar();

		if (StringUtils.isEmpty(contactFilter.getFilterText())) {
			showRecents();
		} else {
			showContacts();
		}
	}

	/**
	 * The contact filter view from the dialpad layout; it reaches the fragment's buttons through
	 * the static fields, so those must have been found by onCreateView first.
	 */
	public static class DialpadFragmentAbbeyContactFilter extends AbbeyContactFilter {

		public DialpadFragmentAbbeyContactFilter(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * With more than three characters (four or more) and no matching contacts, the
		 * start-conversation button replaces the missed-calls toggle. Otherwise the toggle returns
		 * and the show-conversations button is left as it was.
		 */
		@Override
		protected void onFilterResults() {
			if (getFilterText().length() > 3 && results.getCount() == 0) {
				DialpadFragment.startConversationButton.setVisibility(View.VISIBLE);
				DialpadFragment.showConversationsButton.setVisibility(View.GONE);
				DialpadFragment.missedCallsToggle.setVisibility(View.GONE);
			} else {
				DialpadFragment.startConversationButton.setVisibility(View.GONE);
				DialpadFragment.missedCallsToggle.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Lets the filter view hide the fragment's keypad through the static helper.
		 */
		@Override
		protected void onHideKeypad() {
			DialpadFragment.hideKeypad();
		}

	}

}
