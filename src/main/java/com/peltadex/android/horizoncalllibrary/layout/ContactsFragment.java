/*
 * Shows the device contacts as a searchable list, keeping every view and all search state in
 * static fields so that listeners, SearchHandler and MainActivity can drive it without a fragment
 * reference. onCreateView binds the views and listeners. The loader started in onActivityCreated
 * does not fill the list itself: each of its results just reruns updateContactList with the saved
 * search text. Typing goes through FilterTextWatcher to scheduleSearch, whose delayed message
 * reaches SearchHandler, which copies the text into searchText and calls updateContactList. That
 * method queries the app's own Contacts table, swaps in a new adapter and closes the previous
 * cursor.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsFragment
  extends Fragment
  implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener
{
  static final String logTag = ContactsFragment.class.getName();
  protected static int highlightColor;
  /**
   * Replaced as a whole by filterContactsByPhone with the ids of contacts that have an app user's
   * number.
   */
  private static List<String> matchingContacts = new ArrayList();
  protected static int rowBackgroundColor;
  /**
   * Last search text applied to the list: SearchHandler copies it from the box, and onCreateLoader
   * and the app-friend toggle reuse it.
   */
  protected static String searchText = "";
  /**
   * While true, FilterTextWatcher swallows the next text change and resets this to false, so
   * setText calls made while building or pausing the screen schedule no search.
   */
  protected static boolean ignoreTextChange = true;
  /**
   * Set by FilterTextWatcher on a handled change and cleared by resetSearch; SearchHandler passes
   * it on as the userInitiated argument.
   */
  protected static boolean userSearchPending = false;
  protected static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
  /**
   * Built by onCreateLoader for the loader's LIKE filter; for example, search text "an" gives
   * "%an%".
   */
  protected static String[] selectionArgs = null;
  /**
   * Columns read by the system contacts queries; filterContactsByPhone reads the id as column 0.
   */
  private static final String[] projection = { "_id", "display_name" };
  protected static LinearLayout filterLayout;
  protected static EditText filterEditText;
  protected static Button clearSearchButton;
  protected static Button cancelSearchButton;
  protected static ListView contactsListView;
  protected static LinearLayout sideIndexLayout;
  protected static LinearLayout sideIndexBar;
  protected static Locale locale = Locale.getDefault();
  protected static RelativeLayout noContactsLayout;
  protected static SwipeRefreshLayout refreshLayout;
  private static boolean isActive = false;
  protected static ToggleButton searchToggleButton;
  protected static ToggleButton appFriendToggle;
  protected static Button showConversationsButton;
  protected static TextView badgeView;
  /**
   * Circular default avatar, decoded once and shared by every instance; onCreate skips the decode
   * once it is set.
   */
  protected static Bitmap defaultAvatar;
  /**
   * Bound to the main looper, so the debounced search runs on the UI thread wherever it was
   * scheduled.
   */
  protected static final Handler searchHandler = new SearchHandler(Looper.getMainLooper());
  
  /**
   * Rebuilds the list adapter from the app's Contacts table, matching the filter anywhere in the
   * sort name or the display name.
   */
  protected static void updateContactList(String filter, boolean scheduled, boolean userInitiated)
  {
    // Without the activity there is no context for the adapter, so the call is dropped.
    if (MainActivity.getInstance() == null)
    {
      Session.logDebug(logTag, "Activity was null");
      return;
    }
    // While the contacts database is unavailable, the placeholder is shown (0 is VISIBLE) and no
    // query runs; otherwise it is hidden (8 is GONE).
    if (noContactsLayout != null)
    {
      if (!SettingsStore.getBooleanByKey(Setting.IsContactDbAvailable))
      {
        noContactsLayout.setVisibility(0);
        return;
      }
      noContactsLayout.setVisibility(8);
    }
    // Example: filter "an" is upper-cased to "AN" and wrapped as "%AN%", and lower() in the SQL
    // turns it into "%an%" for both name columns; an empty filter gives "%%", which matches every
    // non-null name.
    String upperFilter = filter.toUpperCase(Locale.getDefault());
    // When the toggle is checked, IsAppUser=1 is added to the WHERE clause.
    String appUserClause = isAppFriendFilterOn() ? " AND IsAppUser=1 " : "";
    try
    {
      String pattern = "%" + upperFilter + "%";
      Cursor cursor = DatabaseHelper.getInstance().getWritableDatabase().rawQuery("SELECT * FROM Contacts WHERE (SortName LIKE lower(?) OR DisplayName LIKE lower(?))" + appUserClause + " ORDER BY SortName COLLATE LOCALIZED ASC;", new String[] { pattern, pattern });
      // The old cursor is taken before the adapter is replaced and closed only after the list
      // points at the new adapter, so the list is not left on a closed cursor.
      Cursor oldCursor = MainActivity.contactsListAdapter != null ? MainActivity.contactsListAdapter.getCursor() : null;
      MainActivity.contactsListAdapter = new ContactsListAdapter(MainActivity.getInstance(), cursor);
      if (contactsListView != null)
      {
        contactsListView.setAdapter(MainActivity.contactsListAdapter);
        // The refresh listener and side index are rebuilt for each new adapter, and then the
        // scroll position saved by onPause is restored.
        refreshLayout.setOnRefreshListener(new ContactsRefreshListener());
        MainActivity.contactsListAdapter.buildSideIndex();
        contactsListView.setSelectionFromTop(MainActivity.getListPosition(), MainActivity.getListOffset());
      }
      // The identity check keeps the cursor that the new adapter holds from being closed.
      if ((oldCursor != null) && (oldCursor != cursor) && (!oldCursor.isClosed())) {
        oldCursor.close();
      }
    }
    catch (Exception e)
    {
      // A failure is only logged; if the query itself fails, the previous adapter stays in place.
      Session.logDebug(logTag, "Error getting contcats");
    }
  }
  
  /**
   * Checks each phone number of one system contact, normalized and converted by Session, against
   * the list. The first match returns true; a missing context, a null cursor or any error gives
   * false, and the finally block closes the cursor on every path.
   */
  private static boolean hasPhoneInList(long contactId, List<String> phoneNumbers)
  {
    if (Session.getContext() == null) {
      return false;
    }
    Cursor cursor = null;
    try
    {
      cursor = Session.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + contactId, null, null);
      if (cursor == null) {
        return false;
      }
      while (cursor.moveToNext())
      {
        // In phone data rows the number is stored in the data1 column.
        String number = Session.normalizePhoneNumber(cursor.getString(cursor.getColumnIndex("data1")));
        if (phoneNumbers.contains(Session.toUserextNumber(number))) {
          return true;
        }
      }
      return false;
    }
    catch (Exception e)
    {
      Session.logError(logTag, "Failed to get contact numbers.", e);
      return false;
    }
    finally
    {
      if ((cursor != null) && (!cursor.isClosed())) {
        cursor.close();
      }
    }
  }
  
  /**
   * Reads false until onCreateView has bound the toggle.
   */
  protected static boolean isAppFriendFilterOn()
  {
    if (appFriendToggle != null) {
      return appFriendToggle.isChecked();
    }
    return false;
  }
  
  /**
   * Used by toggleFilter to choose between opening the bar and hiding the keyboard.
   */
  public static boolean isSearchingNumber()
  {
    if ((filterLayout != null) && (filterLayout.hasFocus()) && (StringUtils.isEmpty(filterEditText.getText().toString()))) {
      return true;
    }
    return false;
  }
  
  /**
   * Both keyboard helpers need the filter box for a window token and the activity for the input
   * service, and report the change to MainActivity afterwards.
   */
  protected static void showKeyboard()
  {
    if ((filterEditText != null) && (MainActivity.getInstance() != null))
    {
      ((InputMethodManager)MainActivity.getInstance().getSystemService("input_method")).toggleSoftInputFromWindow(filterEditText.getApplicationWindowToken(), 2, 0);
      MainActivity.onKeyboardShown();
    }
  }
  
  protected static void hideKeyboard()
  {
    if ((filterEditText != null) && (MainActivity.getInstance() != null))
    {
      ((InputMethodManager)MainActivity.getInstance().getSystemService("input_method")).hideSoftInputFromWindow(filterEditText.getWindowToken(), 0);
      MainActivity.onKeyboardHidden();
    }
  }
  
  /**
   * When Session.isSmsOnlyApp is set the toggle is hidden (8), otherwise it is shown (0); onResume
   * calls this each time.
   */
  protected void updateAppFriendToggleVisibility()
  {
    if (Session.isSmsOnlyApp)
    {
      appFriendToggle.setVisibility(8);
      return;
    }
    appFriendToggle.setVisibility(0);
  }
  
  /**
   * Shows the filter bar unless the focused box is already empty, in which case only the keyboard
   * is hidden; closeSearch is what hides the bar.
   */
  public static void toggleFilter()
  {
    if (!isSearchingNumber())
    {
      filterLayout.setVisibility(0);
      return;
    }
    hideKeyboard();
    MainActivity.onKeyboardHidden();
  }
  
  /** For MainActivity's back key: the filter bar is open. */
  public static boolean isSearching()
  {
    return (filterLayout != null) && (filterLayout.getVisibility() == 0);
  }
  
  /** Empties and hides the filter bar; the emptied box reloads the full list. */
  public static void closeSearch()
  {
    filterEditText.setText("");
    hideKeyboard();
    filterLayout.setVisibility(8);
  }
  
  /** Reloads the list, for example when the main screen comes back. */
  public static void refresh()
  {
    resetSearch();
  }
  
  /**
   * Clears the typed-search flag first, so the resulting search reaches updateContactList as not
   * user initiated.
   */
  public static void resetSearch()
  {
    userSearchPending = false;
    scheduleSearch();
  }
  
  // Debounces the search: only the last request within 333 ms is run.
  protected static void scheduleSearch()
  {
    // Removing pending messages after obtaining this one affects only queued ones, so the new one
    // is still sent. Example: requests at 0 ms and 200 ms leave a single search, run at about 533
    // ms.
    Message message = Message.obtain(searchHandler, 30001, "");
    searchHandler.removeMessages(30001);
    searchHandler.sendMessageDelayed(message, 333L);
  }
  
  protected static void refreshContacts()
  {
    // Both onRefresh and ContactsRefreshListener end here.
    new ContactRefreshTask().executeTask(new Void[0]);
  }
  
  /**
   * Paints each side index child with the row background read in onCreateView, so onCreateView
   * must have run first.
   */
  protected static void applySideIndexColors()
  {
    int i = 0;
    while (i < sideIndexBar.getChildCount())
    {
      sideIndexBar.getChildAt(i).setBackgroundColor(rowBackgroundColor);
      i += 1;
    }
  }
  
  /**
   * Stores in matchingContacts the ids of visible system contacts that have a number in
   * Session.getAppUsers(), using one hasPhoneInList query per contact. With no app users the
   * stored list becomes empty; with no context nothing changes.
   */
  protected static void filterContactsByPhone()
  {
    List appUsers = Session.getAppUsers();
    ArrayList<String> contactIds = new ArrayList();
    if (Session.getContext() != null)
    {
      if ((appUsers != null) && (appUsers.size() > 0))
      {
        // The "%%" argument matches every non-null display name.
        Cursor cursor = Session.getContext().getContentResolver().query(contactsUri, projection, "in_visible_group='1' AND display_name LIKE ?", new String[] { "%%" }, "display_name COLLATE NOCASE ASC");
        if (cursor == null) {
          // A null cursor returns early and keeps the previous matchingContacts.
          return;
        }
        while (cursor.moveToNext())
        {
          String contactId = cursor.getString(0);
          if (hasPhoneInList(Long.parseLong(contactId), appUsers)) {
            contactIds.add(contactId);
          }
        }
        cursor.close();
      }
      matchingContacts = contactIds;
    }
  }
  
  @Override
  public void onActivityCreated(Bundle bundle)
  {
    super.onActivityCreated(bundle);
    // Loader id 0, with this fragment as its callbacks, starting at onCreateLoader.
    getLoaderManager().initLoader(0, null, this);
  }
  
  /**
   * Ignores the loaded cursor and rebuilds the list from the app's own table with the saved search
   * text.
   */
  public void onContactsLoaded(Loader loader, Cursor cursor)
  {
    try
    {
      if (false) {
        throw (a.a.a.a.a.a_2) null;
      }
      updateContactList(searchText, true, false);
    }
    catch (a.a.a.a.a.a_2 e) {}
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    isActive = false;
    if (defaultAvatar == null) {
      defaultAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_avatar));
    }
  }
  
  /**
   * Needs filterEditText, which onCreateView binds before onActivityCreated starts the loader.
   * Putting the saved text back into the box is swallowed by FilterTextWatcher while
   * ignoreTextChange is set.
   */
  @Override
  public Loader onCreateLoader(int id, Bundle bundle)
  {
    filterEditText.setText(searchText);
    selectionArgs = new String[] { "%" + searchText + "%" };
    return new CursorLoader(getActivity(), contactsUri, projection, "in_visible_group='1' AND display_name LIKE ?", selectionArgs, "display_name COLLATE NOCASE ASC");
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    // Every static view field is repointed at this new view, so each call replaces the views that
    // the static helpers use.
    View view = inflater.inflate(LayoutResources.contacts, container, false);
    isActive = false;
    // Lets the first text change, such as the one made by onCreateLoader, pass without a search.
    ignoreTextChange = true;
    contactsListView = (ListView)view.findViewById(ViewIds.listViewContacts);
    contactsListView.setTextFilterEnabled(true);
    contactsListView.requestFocus();
    contactsListView.setFastScrollEnabled(false);
    contactsListView.setFastScrollAlwaysVisible(false);
    sideIndexLayout = (LinearLayout)view.findViewById(ViewIds.linearLayoutSideIndex);
    sideIndexBar = (LinearLayout)view.findViewById(ViewIds.linearLayoutSideIndex);
    appFriendToggle = (ToggleButton)view.findViewById(ViewIds.toggleButtonAppFriend);
    searchToggleButton = (ToggleButton)view.findViewById(ViewIds.toggleButtonSearch);
    showConversationsButton = (Button)view.findViewById(ViewIds.buttonShowConversations);
    // The conversations and cancel buttons start hidden (8 is GONE).
    showConversationsButton.setVisibility(8);
    refreshLayout = (SwipeRefreshLayout)view.findViewById(ViewIds.contacts_swipe_refresh_layout);
    refreshLayout.setColorSchemeResources(ColourResources.Color_Notification_Orange);
    noContactsLayout = (RelativeLayout)view.findViewById(ViewIds.relativeLayoutNoContacts);
    searchToggleButton.setOnClickListener(new SearchToggleClickListener(this));
    showConversationsButton.setOnClickListener(new ShowConversationsClickListener(this));
    appFriendToggle.setOnClickListener(new AppFriendToggleClickListener(this));
    highlightColor = getResources().getColor(ColourResources.LightBlue);
    rowBackgroundColor = getResources().getColor(ColourResources.ListViewRowBackground);
    filterLayout = (LinearLayout)view.findViewById(ViewIds.linearLayoutFilter);
    filterEditText = (EditText)view.findViewById(ViewIds.editTextFilter);
    filterEditText.setOnFocusChangeListener(new FilterFocusChangeListener(this));
    filterEditText.addTextChangedListener(new FilterTextWatcher(this));
    clearSearchButton = (Button)view.findViewById(ViewIds.buttonClearSearch);
    clearSearchButton.setOnClickListener(new ClearSearchClickListener(this));
    cancelSearchButton = (Button)view.findViewById(ViewIds.buttonCancelSearch);
    cancelSearchButton.setVisibility(8);
    return view;
  }
  
  @Override
  public void onLoadFinished(Loader loader, Object data)
  {
    onContactsLoaded(loader, (Cursor)data);
  }
  
  @Override
  public void onLoaderReset(Loader loader)
  {
    if (MainActivity.contactsListAdapter != null) {
      MainActivity.contactsListAdapter.swapCursor(null);
    }
  }
  
  @Override
  public void onPause()
  {
    // Set first so that clearing the box just below does not schedule a search.
    ignoreTextChange = true;
    filterEditText.setText("");
    filterEditText.clearFocus();
    isActive = false;
    // Saves the first visible row plus its pixel offset from the list padding. Example: row 12
    // drawn 30 px above the padding is saved as (12, -30), which updateContactList later restores.
    int firstVisiblePosition = contactsListView.getFirstVisiblePosition();
    int topOffset = 0;
    View firstChild = contactsListView.getChildAt(0);
    if (firstChild != null) {
      topOffset = firstChild.getTop() - contactsListView.getPaddingTop();
    }
    MainActivity.saveListPosition(firstVisiblePosition, topOffset);
    getActivity().getWindow().setSoftInputMode(2);
    // A checked toggle is clicked off, which also runs its listener and reloads the list without
    // the app-user condition.
    if (appFriendToggle.isChecked()) {
      appFriendToggle.performClick();
    }
    super.onPause();
  }
  
  @Override
  public void onRefresh()
  {
    refreshContacts();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    isActive = false;
    updateAppFriendToggleVisibility();
    // The badge is looked up in this fragment's view and hidden on every resume.
    badgeView = (TextView)getView().findViewById(ViewIds.textViewBadge);
    badgeView.setVisibility(8);
  }
}
