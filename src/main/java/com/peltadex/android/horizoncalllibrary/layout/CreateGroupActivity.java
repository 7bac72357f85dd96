/*
 * Screen for picking contacts to form a group and then creating that group. onCreate loads the
 * texts, chooses a contacts projection by API level, wires the buttons, starts a loader and fills
 * the list through loadAppUsers. loadAppUsers turns each number in the Horizon_Users table into a
 * contact id and asks the contacts provider for just those contacts. Views, adapter and the live
 * activity sit in static fields, which static helpers reach through getInstance, and onDestroy
 * clears them. createGroup runs a group-admin request on a worker thread, waits for its reply,
 * then saves a group-details message and sends a creation record.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.sending.GroupCreationRecord;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CreateGroupActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
    {
        // Code of this screen, inherited from the base activity
        activityCode = "B1";
    }

    /**
     * Set in onCreate and cleared in onDestroy; loadAppUsers reads it through getInstance and
     * treats null as no live screen.
     */
    protected static CreateGroupActivity instance = null;
    protected static ContactsAdapter contactsAdapter = null;
    public static View titleBar = null;
    protected static Button backButton;
    protected static Button nextButton;
    protected static Button findUsersButton;
    protected static ListView contactsList;
    protected static EditText dummyEditText;
    protected static String finishText;
    protected static String groupNameLabel;
    protected static String enterGroupNameText;
    protected static String errorText;
    protected static String selectMembersText;
    protected static String sortKey;
    protected static String[] contactsProjection;
    static final String TAG = CreateGroupActivity.class.getName();
    protected static List selectedMembers = new ArrayList();
    /**
     * Shared across instances; onCreate passes it to loadAppUsers, and onCreateLoader may rewrite
     * it for the simplified Chinese locale.
     */
    protected static String groupName = "";
    /**
     * Read once when the class is initialised, so a later change of the default locale is not seen
     * by onCreateLoader.
     */
    protected static Locale currentLocale = Locale.getDefault();
    protected static Locale simplifiedChinese = Locale.SIMPLIFIED_CHINESE;
    protected static final Handler mainHandler = new MainThreadHandler(Looper.getMainLooper());
    protected static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    /**
     * Stays null because loadAppUsers writes the ids straight into the selection string, leaving
     * no placeholders to bind.
     */
    protected static String[] selectionArgs = null;

    protected static CreateGroupActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishText = getResources().getString(StringResourceIds.Text_Finish);
        groupNameLabel = getResources().getString(StringResourceIds.Text_Group_Name);
        enterGroupNameText = getResources().getString(StringResourceIds.Text_Enter_A_Group_Name);
        errorText = getResources().getString(StringResourceIds.Error_Error);
        selectMembersText = getResources().getString(StringResourceIds.Error_Select_Members);

        setContentView(LayoutResources.contacts_chooser);
        titleBar = this.findViewById(ViewIds.linearLayoutTitleBar);
        // Only API level 7 gets the two-column projection sorted by display name; every other
        // level also requests the sort_key column.
        if (Build.VERSION.SDK_INT == 7) {
            sortKey = ContactsContract.Contacts.DISPLAY_NAME;
            contactsProjection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        } else {
            sortKey = "sort_key";
            contactsProjection = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    sortKey};
        }
        // Must come before loadAppUsers below, which reaches this activity through getInstance and
        // would otherwise log that it was null and leave the list empty.
        instance = this;
        backButton = (Button) findViewById(ViewIds.buttonBack);
        nextButton = (Button) findViewById(ViewIds.buttonNext);
        findUsersButton = (Button) findViewById(ViewIds.buttonFindUsers);
        // Assigned before loadAppUsers runs, since that method sets the adapter on this list.
        contactsList = (ListView) findViewById(ViewIds.listViewContacts);
        contactsList.setTextFilterEnabled(true);
        contactsList.requestFocus();
        dummyEditText = ((EditText) findViewById(ViewIds.editTextDummy));
        backButton.setOnClickListener(new BackClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        findUsersButton.setOnClickListener(new FindUsersClickListener(this));
        // Loader id 0 with no arguments; this triggers onCreateLoader on this activity.
        getLoaderManager().initLoader(0, null, this);
        loadAppUsers(CreateGroupActivity.getInstance(), groupName);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Called when a new Loader needs to be created
        if (currentLocale.equals(simplifiedChinese)) {
            // Add a % symbol in between each character to allow search on simplified chinese characters
            groupName = groupName.replaceAll(".(?!$)", "$0%");
        }
        Loader cl = new Loader(this);
        return cl;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cursor is handed on to onCursorLoaded; data that is not a Cursor raises
        // ClassCastException here.
        Cursor c = (Cursor) data;
        this.onCursorLoaded(loader, c);
    }

    public static void loadAppUsers(final CreateGroupActivity createGroupActivity, String filter) {
        try {
            // Each row of Horizon_Users holds a number in its Number column; these numbers decide
            // which contacts are listed.
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            String query = "SELECT * FROM Horizon_Users";
            Cursor cursor = db.rawQuery(query, null);
            String ids = "";
            String numberColumnName = "Number";
            // If the column is missing the index is -1 and getString fails, which ends in the
            // catch block below.
            int columnIndex = cursor.getColumnIndex(numberColumnName);
            while (cursor.moveToNext()) {
                String number = cursor.getString(columnIndex);
                long id = Session.getContactIdByNumber(number);
                // A negative id means the number matched no contact, so only ids of zero or more
                // go into the list.
                if (id > -1) {
                    ids = ids + (id + ", ");
                }
            }
            cursor.close();

            // Drops the trailing separator, e.g. "12, 15, " becomes "12, 15"; with no matches ids
            // stays empty and the clause reads " _id IN ()".
            if (ids.endsWith(", ")) {
                ids = ids.substring(0, ids.length() - 2);
            }

            // The ids are formatted longs, so the clause holds only digits, commas and spaces.
            String topLevelSelection = " _id IN (" + ids + ")";

            if (getInstance() == null) {
                Session.logDebug(TAG, "Activity was null");
            } else {
                // Results are ordered by display name using the localized collation.
                Cursor c = getInstance().getContentResolver().query(contactsUri, contactsProjection, topLevelSelection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                // A null createGroupActivity makes requireNonNull throw here, and the catch below
                // logs it.
                contactsAdapter = new ContactsAdapter(Objects.requireNonNull(createGroupActivity), getInstance(), c);
                contactsList.setAdapter(contactsAdapter);
            }
        } catch (Exception e) {
            Session.logError(TAG, "Exception getting app users", e);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // This is called when the last Cursor provided to onLoadFinished() above is about to be closed.
    }

    public void onCursorLoaded(Loader loader, Cursor c) {
    }

    protected void createGroup(String groupName, List numbers) {
        try {
            GroupAdminRequest request = new GroupAdminRequest(GroupOperation.CreateGroup, groupName, numbers);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // get blocks the calling thread until GroupCreateTask returns the updated request; an
            // exception in the task arrives as an ExecutionException, caught below.
            Future future = executor.submit(new GroupCreateTask(this, request));
            // shutdown after submit lets the already queued task finish and then lets the worker
            // thread end.
            executor.shutdown();
            request = (GroupAdminRequest) future.get();
            // OK, KeepOpen and CloseSocket all count as success; any other status skips the rest
            // with nothing logged.
            if ((request.getStatus() == ResponseStatus.OK) || (request.getStatus() == ResponseStatus.KeepOpen) || (request.getStatus() == ResponseStatus.CloseSocket)) {
                String timeStamp = DateFormatter.formatTimestamp(Calendar.getInstance());

                // This one value serves as the message id both in the saved message and in the
                // creation record.
                long groupMsgId = TimeProvider.now();
                // Group-details message to the new group number, with its text made from
                // createGroupFormat and "You".
                ChatThread groupMsg = new PhoneNumbers(request.getGroupNumber(), 1, String.format(StringResources.createGroupFormat, "You"),
                                                            MessageType.GroupDetails.getCode(), timeStamp, timeStamp,
                                                            255, true, "", "", groupMsgId, 0L, false, null, 0);
                boolean bHidden = Session.isConversationPrivate(request.getGroupNumber());
                // Stores the message with the group name and the formatted user permissions; the
                // returned chat id goes into the record below.
                long chatId = Session.saveMessageWithPermissions(groupMsg, groupName, GroupOperation.formatPermissions(request.getUserPermissions()), bHidden);
                Map permissions = request.getUserPermissions();
                // Computed again from the message's own number before being passed to the record.
                bHidden = Session.isConversationPrivate(groupMsg.getNumber());
                GroupCreationRecord gcr = new GroupCreationRecord(this, chatId, groupMsg, groupMsgId, SettingsStore.getLong(Setting.UserExt), GroupOperation.CreateGroup, permissions, bHidden);
                // The record needs the group number as a long, so it is converted here before the
                // record is sent.
                gcr.setGroupId(Long.valueOf(request.getGroupNumber()).longValue());
                gcr.setGroupName(groupName);
                gcr.send();
                Session.logDebug(TAG, "Group created: " + request.toString());
            }
        } catch (Exception e) {
            Session.logError(TAG, "Error getting group members.", e);
        }
    }

    @Override
    public void onPause() {
        // Keeps the soft keyboard hidden while the screen is paused or covered.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the shared fields only when this activity is still the current instance, so a
        // newer one that has replaced them keeps its views.
        if (instance == this) {
            instance = null;
            contactsAdapter = null;
            titleBar = null;
            backButton = null;
            nextButton = null;
            findUsersButton = null;
            contactsList = null;
            dummyEditText = null;
        }
        super.onDestroy();
    }
}
