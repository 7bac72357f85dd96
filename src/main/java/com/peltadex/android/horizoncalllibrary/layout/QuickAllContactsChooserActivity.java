/*
 * Lists the device contacts that are known to the app, read from the system contacts provider.
 * loadContactsAdapter gathers contact ids from the app's local database and turns them into an
 * "_id IN (...)" selection. It then queries the provider sorted by display name and binds the
 * cursor to a ContactsCursorAdapter on the list. The id source depends on Session.isSmsOnlyApp:
 * phone numbers from Horizon_Users are mapped to contact ids, or the ContactID column of Contacts
 * is used directly. onCreate fills the static instance, projection, texts and views before the
 * load, which reads them. The loader registered alongside returns a base Loader, so the list is
 * filled by loadContactsAdapter, not by the loader callbacks.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;

import java.util.Locale;
import java.util.Objects;

public class QuickAllContactsChooserActivity extends BaseActivity implements LoaderManager.LoaderCallbacks
{
	{
		activityCode = "E";
	}
	
    private final static String logTag = QuickAllContactsChooserActivity.class.getName();
	
	/**
	 * Set in onCreate before the first load; loadContactsAdapter reads it through getInstance.
	 */
	protected static QuickAllContactsChooserActivity instance = null;
	
	/**
	 * Replaced by every load, together with the cursor it wraps.
	 */
	protected static ContactsCursorAdapter adapter;
	
	public static View titleBar;
	protected static Button backButton;
	protected static ListView contactsList;
	protected static EditText dummyInput;
	
	protected static String finishText, groupNameText, enterGroupNameText, errorText,
	selectMembersText;
	
	protected static QuickAllContactsChooserActivity getInstance() {
		return instance;
	}
	
	protected static String sortColumn;
	
	/**
	 * onCreateLoader rewrites it in place for the Chinese locale.
	 */
	protected static String searchFilter = "";
	
	/**
	 * Captured at class load, so a later change of the default locale is not seen here.
	 */
	protected static Locale currentLocale = Locale.getDefault();
	protected static Locale chineseLocale = Locale.SIMPLIFIED_CHINESE;
	
	
	/**
	 * Null until onCreate picks the columns for the running API level.
	 */
	protected static String[] projection;

	protected final static Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
	
	/**
	 * Stays null, because the ids are written straight into the selection string.
	 */
	protected static String[] selectionArgs = null;
	
	/**
	 * Any exception during the load is logged and leaves the list as it was. Example: ids 3 and 8
	 * build "3, 8, ", which is trimmed to "3, 8" and gives the selection " _id IN (3, 8)". With no
	 * ids the selection is " _id IN ()".
	 */
	public void loadContactsAdapter(QuickAllContactsChooserActivity activity, String filter) {
		 try {        
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
                
        
	        String ids = "";
	        
	        if(!Session.isSmsOnlyApp) {
		        Cursor appContactsCursor = database.rawQuery("SELECT * FROM Horizon_Users", null);
	
		        int numberIndex = appContactsCursor.getColumnIndex("Number");
		        try {
		        while(appContactsCursor.moveToNext()) {
		        	String number = appContactsCursor.getString(numberIndex);
		        	
		        	// Numbers that do not resolve to a contact id of zero or more are skipped.
		        	long id = Session.getContactIdByNumber(number);
		        	if( id > -1) {
		        		ids += id + ", ";
		        	}
		        }
		        } finally {
		        	appContactsCursor.close();
		        }
		        if(ids.endsWith(", ")){
		        	ids = ids.substring(0, ids.length() - 2);
		        }
	        }
	        else {
	        	Cursor appContactsCursor = database.rawQuery("SELECT * FROM Contacts", null);
	        	
	        	int contactIdIndex = appContactsCursor.getColumnIndex("ContactID");
	        	try {
	        	while(appContactsCursor.moveToNext()) {
	        		String contactIdString = appContactsCursor.getString(contactIdIndex);
	        		
	        		// A null or non-numeric ContactID throws here, and the outer catch then
	        		// abandons the whole load.
	        		long id = Long.valueOf(contactIdString);
		        	if( id > -1) {
		        		ids += id + ", ";
		        	}
	        	}
	        	} finally {
	        		appContactsCursor.close();
	        	}
	        	 if(ids.endsWith(", ")){
	 	        	ids = ids.substring(0, ids.length() - 2);
	 	        }
	        }
	        String selection = " _id IN (" + ids + ")";
		        
		        
	        
	        
	        // The provider query needs a live activity. Without one, only a debug line is logged
	        // and the adapter is left unchanged.
	        QuickAllContactsChooserActivity activity_instance = QuickAllContactsChooserActivity.getInstance();
	        if(activity_instance == null) {
	        	Session.logDebug(logTag, "Activity was null");
	        }
	        else {
		        Cursor appContactsCursor = activity_instance.getContentResolver().query(QuickAllContactsChooserActivity.contactsUri,
						QuickAllContactsChooserActivity.projection, selection,
						selectionArgs, "display_name COLLATE LOCALIZED ASC");
		        // A null activity argument makes requireNonNull throw, and the outer catch logs
		        // it. The adapter also receives this activity's launch extras.
		        adapter = new ContactsCursorAdapter(Objects.requireNonNull(activity), QuickAllContactsChooserActivity.getInstance(), appContactsCursor, getIntent().getExtras());
		        contactsList.setAdapter(adapter);
	        }
        }
        catch(Exception e) {
		 	Session.logError(logTag, "Exception getting app users", e);
        }
	}
	
	
	/**
	 * instance and projection must be set before loadContactsAdapter runs at the end, because the
	 * query uses both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		finishText = getResources().getString(StringResourceIds.Text_Finish);
		groupNameText = getResources().getString(StringResourceIds.Text_Group_Name);
		enterGroupNameText = getResources().getString(StringResourceIds.Text_Enter_A_Group_Name);
		errorText = getResources().getString(StringResourceIds.Error_Error);
		selectMembersText = getResources().getString(StringResourceIds.Error_Select_Members);
		
		this.setContentView(LayoutResources.quick_all_contacts_chooser);
		titleBar = findViewById(ViewIds.linearLayoutTitleBar);
		
		// Only on API level 7 (ECLAIR_MR1) does the projection keep two columns; every other level
		// also gets SORT_KEY_PRIMARY.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1){
			sortColumn = ContactsContract.Contacts.DISPLAY_NAME;
			projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
		} else { 
			sortColumn = ContactsContract.Contacts.SORT_KEY_PRIMARY;
			projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, sortColumn};
		}

		
		instance = this;
		
		backButton = (Button)findViewById(ViewIds.buttonBack);
		contactsList = (ListView)findViewById(ViewIds.listViewAllQuickContacts);
		contactsList.setTextFilterEnabled(true);
		
		contactsList.requestFocus();
		
		dummyInput = (EditText)findViewById(ViewIds.editTextDummy);
		
		backButton.setOnClickListener(new FinishOnClickListener(this));
		
		

        // Registers this activity for loader id 0 with no arguments, which reaches onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
        loadContactsAdapter(QuickAllContactsChooserActivity.getInstance(), searchFilter);

	}
	
	@Override
	public void onPause() {
		// Keeps the soft keyboard hidden when the user returns to this screen.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onPause();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		// Example: under the Chinese locale "abc" becomes "a%b%c", with '%' added after every
		// character except the last. The static field is changed in place, so each call works on
		// the previous result. The returned base Loader loads nothing by itself.
		if(currentLocale.equals(chineseLocale)) {
			searchFilter = searchFilter.replaceAll(".(?!$)", "$0%");
		}
		
		return new Loader<>(this);
	}
	
	public void onContactsLoaded(Loader loader, Cursor data)
	{
		 
	}

	/**
	 * Casts the untyped result to a Cursor and forwards it to onContactsLoaded.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		onContactsLoaded(loader, (Cursor)data);
		
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		// do nothing
	}
	 
}
