/*
 * Exercises the dialpad tab: the recent-calls list with its filters and per-row actions, the
 * keypad's contact suggestions, and the contact-history screen opened from a recent row. Calls are
 * saved with Session.saveRecentCall before dialpadTab starts the app. The helpers read the lists
 * either by building row views from the adapters or by taking the laid-out children. recentRows
 * and suggestions turn rows into strings so that tests compare whole lists, and actions are
 * checked through the intents the activity starts.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.TestContacts;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.support.CallLogEntry;
import com.peltadex.android.horizoncalllibrary.support.CallType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialpad tab: recent calls with their actions, and the keypad's contact search. */
@RunWith(RobolectricTestRunner.class)
public class DialpadJobsTest {
    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /** The app started on its dialpad tab. */
    static MainActivity dialpadTab() {
        // Tab 0 is selected and the posted work is run, so the recents list is built before any
        // helper reads it.
        MainActivity main = AppTestSupport.launchMain().get();
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        return main;
    }

    static ExpandableListView recents(MainActivity main) {
        // Lays the activity out first, so the list has measured children and its adapter set;
        // groupRow and the child lookups depend on this.
        AppTestSupport.layOut(main);
        return main.findViewById(ViewIds.expandableListViewRecents);
    }

    /** The recent-call rows, as "name|number" (number empty when hidden). */
    static List<String> recentRows(MainActivity main) {
        ExpandableListView list = recents(main);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // A list with no adapter yields an empty list rather than failing. Each group row is a
        // fresh view built by the adapter, not the one on screen.
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            TextView number = row.findViewById(ViewIds.textViewPhoneNumber);
            // A hidden number adds nothing after the bar, so an unknown caller reads as
            // "+447700500991|", with the number in the name field.
            rows.add(((TextView) row.findViewById(ViewIds.textViewDisplayName)).getText() + "|"
                    + (number.getVisibility() == View.VISIBLE ? number.getText() : ""));
        }
        return rows;
    }

    /** The row view of the group as the list shows it. */
    static View groupRow(MainActivity main, int group) {
        ExpandableListView list = recents(main);
        // Converts the group index to a flat position, then subtracts the first visible position
        // to get the index among the laid-out children. A row that is not laid out gives null
        // here.
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)) - list.getFirstVisiblePosition());
    }

    @Test
    public void recentsListCallsWithTheirActions() {
        ContactsJobsTest.signIn();
        TestContacts.add("Zoe Friend", "+44 7700 500990");
        // Stored with the 00 prefix, yet the rows show a leading plus, as the expected rows below
        // show. The duration of 65 seconds is shown later as 00:01:05 (1 minute, 5 seconds).
        Session.saveRecentCall(new CallLogEntry(CallType.DIALLED, "00447700500990", 65, 0, 0));
        Session.saveRecentCall(new CallLogEntry(CallType.MISSED, "00447700500991", 0, 0, 0));
        // The first check compares the rows as sets, because the test does not fix the order of
        // the two rows.
        MainActivity main = dialpadTab();
        // A known number shows the contact's name over the number, an unknown one the number only.
        assertEquals(Set.of("Zoe Friend|+447700500990", "+447700500991|"), Set.copyOf(recentRows(main)));

        // The missed-calls toggle keeps the missed ones.
        main.findViewById(ViewIds.toggleButtonShowCallsMissed).performClick();
        // With the missed-calls toggle on, only the missed call remains; a second press restores
        // both rows.
        assertEquals(List.of("+447700500991|"), recentRows(main));
        main.findViewById(ViewIds.toggleButtonShowCallsMissed).performClick();
        assertEquals(2, recentRows(main).size());
        // The search row narrows the list to the numbers holding the typed digits.
        main.findViewById(ViewIds.toggleButtonSearch).performClick();
        ((TextView) main.findViewById(ViewIds.editTextFilter)).setText("0991");
        // "0991" occurs only in the second number, so only that row is kept.
        assertEquals(List.of("+447700500991|"), recentRows(main));
        main.findViewById(ViewIds.buttonClearSearch).performClick();
        main.findViewById(ViewIds.toggleButtonSearch).performClick();
        assertEquals(2, recentRows(main).size());
        // The row index is looked up after the filters are off, because the order of the two rows
        // is not fixed by the test.
        int zoe = recentRows(main).indexOf("Zoe Friend|+447700500990");

        // A long press copies the number.
        groupRow(main, zoe).findViewById(ViewIds.relativeLayoutRecentRow).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the displayed form with the plus, not the stored 00 form.
        assertEquals("+447700500990", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The row's options open below it: the call's duration, call again, message, history, remove.
        groupRow(main, zoe).findViewById(ViewIds.imageViewShowOptions).performClick();
        ExpandableListView list = recents(main);
        assertTrue(list.isGroupExpanded(zoe));
        // Child 0 of the expanded group is the options row. Its flat position follows the group's,
        // and subtracting the first visible position gives its index among the children.
        View options = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(zoe, 0)) - list.getFirstVisiblePosition());
        assertEquals("00:01:05", ((TextView) options.findViewById(ViewIds.textViewDuration)).getText().toString());

        options.findViewById(ViewIds.buttonCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The call and message intents carry the number as stored, "00447700500990", not the
        // displayed form.
        assertEquals("00447700500990", call.getStringExtra("PhoneNumber"));

        options.findViewById(ViewIds.buttonMessage).performClick();
        Intent message = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("00447700500990", message.getStringExtra("ARG_USEREXT"));

        options.findViewById(ViewIds.buttonViewContact).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("Zoe Friend", history.getStringExtra("ARG_CONTACT_NAME"));
        assertEquals("00447700500990", history.getStringExtra("ARG_HISTORY_NUMBER"));

        options.findViewById(ViewIds.buttonDelete).performClick();
        // Removing the row leaves only the unknown missed number.
        assertEquals(List.of("+447700500991|"), recentRows(main));

        // Clear recents, after the confirmation.
        main.findViewById(ViewIds.buttonDeleteRecents).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clearing happens only after the confirmation's positive button is pressed; then the list
        // is empty and the no-recents view shows.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(List.of(), recentRows(main));
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.relativeLayoutNoRecents).getVisibility());
    }

    @Test
    public void aNationalNumberKeepsItsTrunkZero() {
        ContactsJobsTest.signIn();
        // A national number with its trunk zero is shown and dialled unchanged, with no plus
        // added, unlike the 00-prefixed numbers above.
        Session.saveRecentCall(new CallLogEntry(CallType.MISSED, "07700500992", 0, 0, 0));
        MainActivity main = dialpadTab();
        assertEquals(List.of("07700500992|"), recentRows(main));
        groupRow(main, 0).findViewById(ViewIds.imageViewShowOptions).performClick();
        ExpandableListView list = recents(main);
        list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)) - list.getFirstVisiblePosition())
                .findViewById(ViewIds.buttonCall).performClick();
        assertEquals("07700500992", shadowOf(main).getNextStartedActivity().getStringExtra("PhoneNumber"));
    }

    /** Presses the dialpad keys of the digits. */
    static void type(MainActivity main, String digits) {
        int[] keys = {ViewIds.button0, ViewIds.button1, ViewIds.button2, ViewIds.button3, ViewIds.button4, ViewIds.button5,
                ViewIds.button6, ViewIds.button7, ViewIds.button8, ViewIds.button9};
        // Each digit is used as an index into keys; a character outside 0-9 would index outside
        // the array and throw.
        for (char c : digits.toCharArray()) {
            main.findViewById(keys[c - '0']).performClick();
        }
        // Lets the work pending after the key presses run, for 400 of idle time, before the caller
        // reads the suggestions.
        AppTestSupport.idleFor(400);
    }

    /** The suggestions under the number, as "name number"; empty while they are hidden. */
    static List<String> suggestions(MainActivity main) {
        ListView list = main.findViewById(ViewIds.listViewFilteredContacts);
        List<String> rows = new ArrayList<>();
        // A hidden list yields an empty result even if its adapter still holds rows, which is how
        // the tests see the suggestions closed.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(ViewIds.textViewDisplayName)).getText() + " "
                    + ((TextView) row.findViewById(ViewIds.textViewPhoneNumber)).getText());
        }
        return rows;
    }

    @Test
    public void dialpadSuggestsContactsForTheTypedNumber() {
        ContactsJobsTest.signIn();
        TestContacts.add("Zoe Friend", "+44 7700 500990");
        TestContacts.add("Adam Other", "+44 7700 500981");
        TestContacts.add("Bob Stone", "+1 555 0100");
        MainActivity main = dialpadTab();
        // "77005009" occurs in both 447700500981 and 447700500990 but not in 15550100, so two
        // suggestions show. Adding "9" gives "770050099", which only the second number holds.
        type(main, "77005009");
        assertEquals(List.of("Adam Other +447700500981", "Zoe Friend +447700500990"), suggestions(main));
        type(main, "9");
        assertEquals(List.of("Zoe Friend +447700500990"), suggestions(main));

        // Picking the suggestion puts its number in the field and the name above it; the call button dials it.
        ListView list = main.findViewById(ViewIds.listViewFilteredContacts);
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.linearLayoutContact).performClick();
        assertEquals("Zoe Friend", ((TextView) main.findViewById(ViewIds.textViewContactName)).getText().toString());
        // The field takes the number in its compact form "+447700500990", not with the spaces the
        // contact was added with.
        assertEquals("+447700500990", ((TextView) main.findViewById(ViewIds.editTextFilterContact)).getText().toString());
        assertEquals(List.of(), suggestions(main));
        main.findViewById(ViewIds.tabDialpadCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+447700500990", call.getStringExtra("PhoneNumber"));

        // A number no contact has offers to start a conversation with it.
        main.findViewById(ViewIds.tabDialpadDelete).performLongClick();
        // After the long press on delete empties the field, "4477005" still matches the contacts,
        // so the start-conversation button stays gone. Adding "123" gives "4477005123", which no
        // contact holds.
        type(main, "4477005");
        assertEquals(View.GONE, main.findViewById(ViewIds.buttonStartConversation).getVisibility());
        type(main, "123");
        assertEquals(List.of(), suggestions(main));
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.buttonStartConversation).getVisibility());
        main.findViewById(ViewIds.buttonStartConversation).performClick();
        Intent message = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), message.getComponent().getClassName());
        // The conversation gets the typed digits exactly, with no plus.
        assertEquals("4477005123", message.getStringExtra("ARG_USEREXT"));
    }

    @Test
    public void contactScreenUnderASecondOneKeepsItsOwnMenu() {
        ContactsJobsTest.signIn();
        TestContacts.add("Zoe Friend", "+44 7700 500990");
        TestContacts.add("Adam Other", "+44 7700 500981");
        Session.saveRecentCall(new CallLogEntry(CallType.DIALLED, "00447700500990", 65, 0, 0));
        Session.saveRecentCall(new CallLogEntry(CallType.DIALLED, "00447700500981", 5, 0, 0));
        MainActivity main = dialpadTab();
        // A quick tap on two rows opens two contact screens, the second over the first.
        groupRow(main, recentRows(main).indexOf("Zoe Friend|+447700500990")).findViewById(ViewIds.imageViewShowContact).performClick();
        groupRow(main, recentRows(main).indexOf("Adam Other|+447700500981")).findViewById(ViewIds.imageViewShowContact).performClick();
        // Both taps happen before either started screen is taken, so first and second follow the
        // order in which the taps started them.
        ContactHistoryActivity first = AppTestSupport.startedActivity(main, ContactHistoryActivity.class);
        // The first screen is paused and stopped as it would be when covered by the second. It is
        // restarted and resumed only after the second has gone back and been closed.
        AppTestSupport.controllerOf(first).pause().stop();
        ContactHistoryActivity second = AppTestSupport.startedActivity(main, ContactHistoryActivity.class);
        second.findViewById(ViewIds.buttonBack).performClick();
        AppTestSupport.closeFinishing();
        AppTestSupport.controllerOf(first).restart().resume();
        // Back on the first screen, its call button opens its own floating menu.
        first.findViewById(ViewIds.buttonCall).performClick();
        // The floating menu must open on the first screen after returning to it.
        assertEquals(View.VISIBLE, first.findViewById(ViewIds.linearLayoutFloatingMenu).getVisibility());
    }

    @Test
    public void contactHistoryShowsTheCallsOfThatHour() throws Exception {
        ContactsJobsTest.signIn();
        long zoe = TestContacts.add("Zoe Friend", "+44 7700 500002");
        // The calls are saved to the number in 00 form, while the contact holds it with a plus and
        // spaces; the list still shows the contact's name for them.
        String number = "00" + ContactsJobsTest.FRIEND;
        Session.saveRecentCall(new CallLogEntry(CallType.DIALLED, number, 65, 0, 0));
        Session.saveRecentCall(new CallLogEntry(CallType.DIALLED, number, 5, 0, 0));
        Session.saveRecentCall(new CallLogEntry(CallType.MISSED, number, 0, 0, 0));
        // A call to the same number three hours earlier: a row of its own, outside this hour's history.
        Session.saveRecentCall(new CallLogEntry(CallType.DIALLED, number, 30, 0, 0));
        // Moves the last saved call, the row with the highest _id, three hours back with SQLite's
        // datetime, so it falls outside the hour of the other three.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL(
                "UPDATE Recent_Calls SET Date=datetime('now', '-3 hours') WHERE _id=(SELECT MAX(_id) FROM Recent_Calls)");
        try (MessagingPeer friend = new MessagingPeer(AppTestSupport.server(), ContactsJobsTest.FRIEND)) {
            friend.sharesStatus = true;
            friend.goOnline();
            MainActivity main = dialpadTab();
            // Sorted, since only the set of rows matters. The two dialled calls of this hour
            // collapse into one row marked (2), while the missed call and the older call each get
            // a row.
            assertEquals(List.of("Zoe Friend (2)|+447700500002", "Zoe Friend|+447700500002", "Zoe Friend|+447700500002"),
                    recentRows(main).stream().sorted().collect(java.util.stream.Collectors.toList()));
            int dialled = recentRows(main).indexOf("Zoe Friend (2)|+447700500002");
            groupRow(main, dialled).findViewById(ViewIds.imageViewShowContact).performClick();
            ContactHistoryActivity history = AppTestSupport.startedActivity(main, ContactHistoryActivity.class);
            assertEquals("Zoe Friend", ((TextView) history.findViewById(ViewIds.textViewName)).getText().toString());
            ListView calls = history.findViewById(ViewIds.listViewHistory);
            List<String> durations = new ArrayList<>();
            for (int i = 0; i < calls.getAdapter().getCount(); i++) {
                durations.add(((TextView) calls.getAdapter().getView(i, null, calls).findViewById(ViewIds.textViewDuration)).getText().toString());
            }
            // The durations must be exactly these two, so no history row shows the 00:00:30 of the
            // older call.
            assertEquals(Set.of("00:01:05", "00:00:05"), Set.copyOf(durations));
            ListView numbers = history.findViewById(ViewIds.listViewNumbers);
            assertEquals(1, numbers.getAdapter().getCount());
            assertEquals("+44 7700 500002", ((TextView) numbers.getAdapter().getView(0, null, numbers).findViewById(ViewIds.textViewNumber)).getText().toString());

            // The contact's online status comes from the node; the star marks a favourite.
            AppTestSupport.waitFor("the online status", () -> history.findViewById(ViewIds.buttonRefreshStatus).getAnimation() == null);
            // The wait above takes the refresh button's animation being cleared as the sign that
            // the status reply has been handled; the last-seen text then reads as just now.
            assertTrue(ContactsJobsTest.justNow().contains(((TextView) history.findViewById(ViewIds.textViewLastSeen)).getText().toString()));
            history.findViewById(ViewIds.buttonFavourite).performClick();
            // Pressing the star sets the contact's starred flag to 1.
            assertEquals(1, TestContacts.starred(zoe));

            // The floating menu's message item opens the conversation with the number.
            history.findViewById(ViewIds.buttonCall).performClick();
            history.findViewById(ViewIds.buttonOptionMessage).performClick();
            Intent message = shadowOf(main).getNextStartedActivity();
            assertEquals(MessagesActivity.class.getName(), message.getComponent().getClassName());
            // The message option passes the number as the contact holds it, with spaces, and
            // closes the history screen.
            assertEquals("+44 7700 500002", message.getStringExtra("ARG_USEREXT"));
            assertTrue(history.isFinishing());
        }
    }
}
