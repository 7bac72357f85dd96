package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AlarmReceiver;
import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.TestContacts;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The contacts tab and the contact screen, from the app's start: the address book is Robolectric's
 * contacts provider (TestContacts) filled by each test, the app-user check and online status come
 * from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    static final long ME = 447700500001L, FRIEND = 447700500002L, FRIEND2 = 447700500003L;

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /** The rows of the contacts list, top to bottom, as "Name" or "Name*" for app users, and "[X]" for headers. */
    static List<String> rows(MainActivity main) {
        AppTestSupport.layOut(main);
        ListView list = main.findViewById(ViewIds.listViewContacts);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(ViewIds.textViewContactDisplayName);
            if (name == null) {
                rows.add("[" + ((TextView) row.findViewById(ViewIds.textViewHeaderText)).getText() + "]");
            } else {
                rows.add(name.getText() + (row.findViewById(ViewIds.imageViewUser).getVisibility() == View.VISIBLE ? "*" : ""));
            }
        }
        return rows;
    }

    /** The letter of the section at the top of the list. */
    static String sectionShown(MainActivity main) {
        AppTestSupport.layOut(main);
        ListView list = main.findViewById(ViewIds.listViewContacts);
        ContactsListAdapter adapter = (ContactsListAdapter) list.getAdapter();
        return adapter.getSections()[adapter.getSectionForPosition(list.getFirstVisiblePosition())].toString();
    }

    /** Drags a finger down the view, as the user pulls a list to refresh it. */
    static void pullDown(SwipeRefreshLayout view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
        for (int y = 40; y <= 700; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 720, MotionEvent.ACTION_UP, 200, 700, 0));
        // The spinner's animation, whose end starts the refresh, only runs as a real screen draws
        // frames: end it as the screen would.
        assertTrue(view.isRefreshing());
        ReflectionHelpers.<Animation.AnimationListener>getField(view, "mRefreshListener").onAnimationEnd(null);
    }

    /** A registered user with an empty address book, which the test fills before the app starts. */
    static void signIn() {
        TestContacts.install();
        AppTestSupport.provision(ME);
    }

    /** The app's polling alarm (every five minutes) goes off: its work builds the contact table again. */
    static void pollingAlarm(MainActivity main) {
        main.sendBroadcast(new Intent(AlarmReceiver.ACTION).setPackage(main.getPackageName()));
        AppTestSupport.idle();
        AppTestSupport.runStartedServices();
    }

    /** Whether the list shows the rows once loaded again, as the main screen does each time it comes back. */
    static boolean shownOnReturn(MainActivity main, String... rows) {
        ContactsFragment.refresh();
        AppTestSupport.idleFor(400);
        return rows(main).containsAll(List.of(rows));
    }

    /** The app started, on its contacts tab, once the contact table is built. */
    static MainActivity contactsTab() {
        MainActivity main = AppTestSupport.launchMain().get();
        MainActivity.selectTab(1);
        AppTestSupport.waitFor("the contact list", () -> !rows(main).isEmpty());
        return main;
    }

    /** A registered user with the given address book (name, number pairs), on the contacts tab. */
    static MainActivity contactsTab(String... nameNumberPairs) {
        // the book is filled before the sign-in, whose contact check may read it at once
        TestContacts.install();
        for (int i = 0; i < nameNumberPairs.length; i += 2) {
            TestContacts.add(nameNumberPairs[i], nameNumberPairs[i + 1]);
        }
        AppTestSupport.provision(ME);
        return contactsTab();
    }

    /** Taps the contact's row in the list and returns the contact screen it opens. */
    static ViewContactActivity open(MainActivity main, String name) {
        ListView list = main.findViewById(ViewIds.listViewContacts);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(ViewIds.textViewContactDisplayName);
            if (text != null && text.getText().toString().equals(name)) {
                row.findViewById(ViewIds.linearLayoutContact).performClick();
                return AppTestSupport.startedActivity(main, ViewContactActivity.class);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void contactsTabMarksAppUsersWithSideIndexAndAppFriendToggle() {
        AppTestSupport.state().provision(FRIEND);
        AppTestSupport.state().provision(FRIEND2);
        // An app user kept in international form, and one in national form, as address books hold them.
        List<String> book = new ArrayList<>(List.of("Zoe Friend", "+" + FRIEND, "Yan Friend", "07700 500003"));
        for (char c = 'A'; c <= 'M'; c++) {
            book.addAll(List.of(c + "nna Other", "+44 7700 500" + (900 + c - 'A')));
        }
        MainActivity main = contactsTab(book.toArray(new String[0]));
        AppTestSupport.waitFor("the app users found", () -> Session.isAppUser("" + FRIEND) && Session.isAppUser("" + FRIEND2));
        // the list marks them once the contact table is built again and the list loaded again
        pollingAlarm(main);
        AppTestSupport.waitFor("the app users marked", () -> shownOnReturn(main, "Zoe Friend*", "Yan Friend*"));
        assertEquals(List.of("[A]", "Anna Other", "[B]", "Bnna Other"), rows(main).subList(0, 4));

        // Side index: one letter per section that has contacts; a letter shows its section.
        LinearLayout index = main.findViewById(ViewIds.linearLayoutSideIndex);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < index.getChildCount(); i++) {
            if (index.getChildAt(i).getVisibility() == View.VISIBLE) {
                letters.add(((TextView) index.getChildAt(i)).getText().toString());
            }
        }
        assertEquals("ABCDEFGHIJKLMYZ", String.join("", letters));
        assertEquals("A", sectionShown(main));
        index.getChildAt(5).performClick();
        assertEquals("E", sectionShown(main));

        // The app-friend toggle keeps only app users.
        main.findViewById(ViewIds.toggleButtonAppFriend).performClick();
        assertEquals(List.of("[Y]", "Yan Friend*", "[Z]", "Zoe Friend*"), rows(main));
        main.findViewById(ViewIds.toggleButtonAppFriend).performClick();
        assertEquals(30, rows(main).size());
    }

    @Test
    public void searchFindsContactsByNameAndConvertedName() {
        MainActivity main = contactsTab("张伟", "+44 7700 500997", "Émile Durand", "+44 7700 500996", "Bob Stone", "+44 7700 500995");
        assertEquals(List.of("[B]", "Bob Stone", "[E]", "Émile Durand", "[Z]", "张伟"), rows(main));
        main.findViewById(ViewIds.toggleButtonSearch).performClick();
        EditText filter = main.findViewById(ViewIds.editTextFilter);
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.linearLayoutFilter).getVisibility());
        filter.setText("zhang");
        AppTestSupport.idleFor(400);
        assertEquals(List.of("[Z]", "张伟"), rows(main));
        filter.setText("emile");
        AppTestSupport.idleFor(400);
        assertEquals(List.of("[E]", "Émile Durand"), rows(main));
        main.findViewById(ViewIds.buttonClearSearch).performClick();
        AppTestSupport.idleFor(400);
        assertEquals(6, rows(main).size());
    }

    @Test
    public void pullToRefreshRebuildsTheListFromTheAddressBook() {
        MainActivity main = contactsTab("Adam Other", "+44 7700 500999");
        assertEquals(List.of("[A]", "Adam Other"), rows(main));
        TestContacts.add("Mia New", "+44 7700 500998");
        pullDown(main.findViewById(ViewIds.contacts_swipe_refresh_layout));
        AppTestSupport.waitFor("the rebuilt list", () -> rows(main).contains("Mia New"));
        assertFalse(((SwipeRefreshLayout) main.findViewById(ViewIds.contacts_swipe_refresh_layout)).isRefreshing());
    }

    /** The rows of the contact screen's list: number or address, and its label. */
    static List<String> entries(ViewContactActivity view) {
        ListView list = view.findViewById(ViewIds.listViewNumbers);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            entries.add(((TextView) row.findViewById(ViewIds.textViewNumber)).getText() + " "
                    + ((TextView) row.findViewById(ViewIds.textViewType)).getText());
        }
        return entries;
    }

    static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** "Last seen" times of this minute and the one before ("H:mm", as the contact screens show today's). */
    static Set<String> justNow() {
        SimpleDateFormat format = new SimpleDateFormat("H:mm");
        return Set.of(format.format(new Date()), format.format(new Date(System.currentTimeMillis() - 60000)));
    }

    /** The contact screen again, as the user opens it once more from the list. */
    static ViewContactActivity reopen(ViewContactActivity view) {
        return Robolectric.buildActivity(ViewContactActivity.class, view.getIntent()).setup().get();
    }

    /** Waits until the contact screen's status lookup has come back (its refresh button stops spinning). */
    static void awaitStatus(ViewContactActivity view) {
        AppTestSupport.waitFor("the online status", () -> view.findViewById(ViewIds.buttonRefreshStatus).getAnimation() == null);
    }

    @Test
    public void viewContactShowsNumbersEmailPhotoStatusAndFavourite() throws Exception {
        signIn();
        long zoe = TestContacts.add("Zoe Friend", "+" + FRIEND, "+44 7700 500990");
        TestContacts.addEmail(zoe, "zoe@example.com");
        TestContacts.setPhoto(zoe, png());
        try (MessagingPeer friend = new MessagingPeer(AppTestSupport.server(), FRIEND)) {
            MainActivity main = contactsTab();
            AppTestSupport.waitFor("the app-user check", () -> Session.isAppUser("" + FRIEND));
            ViewContactActivity view = open(main, "Zoe Friend");
            assertEquals("Zoe Friend", ((TextView) view.findViewById(ViewIds.textViewName)).getText().toString());
            // Numbers and e-mail addresses, the app user's number labelled with the app's name.
            assertEquals(List.of("+447700500002 Horizon Call", "+447700500990 Mobile", "zoe@example.com Home"), entries(view));
            assertEquals(View.VISIBLE, view.findViewById(ViewIds.imageViewContactBackground).getVisibility());

            // Online status: unknown while the friend is away; the refresh button asks the node again.
            TextView lastSeen = view.findViewById(ViewIds.textViewLastSeen);
            awaitStatus(view);
            assertEquals(StringResources.lastSeenUnknown, lastSeen.getText().toString());
            friend.sharesStatus = true;
            friend.goOnline();
            view.findViewById(ViewIds.buttonRefreshStatus).performClick();
            awaitStatus(view);
            assertTrue(justNow().contains(lastSeen.getText().toString()));

            view.findViewById(ViewIds.buttonFavourite).performClick();
            assertEquals(1, TestContacts.starred(zoe));
            view.findViewById(ViewIds.buttonFavourite).performClick();
            assertEquals(0, TestContacts.starred(zoe));
        }
    }

    @Test
    public void contactScreenMenuOpensEachActionAndEditRebuildsTheList() {
        signIn();
        long zoe = TestContacts.add("Zoe Friend", "+44 7700 500990");
        MainActivity main = contactsTab();
        ViewContactActivity view = open(main, "Zoe Friend");

        // The top call button opens the floating menu; each item opens the conversation with the
        // number and the action to start, and closes the contact screen.
        Map<Integer, ActionType> actions = new LinkedHashMap<>();
        actions.put(ViewIds.buttonOptionMessage, ActionType.MESSAGE);
        actions.put(ViewIds.buttonOptionSMS, ActionType.SMS);
        actions.put(ViewIds.buttonOptionVoicemail, ActionType.VOICEMAIL);
        actions.put(ViewIds.buttonOptionCamera, ActionType.TAKE_PICTURE);
        actions.put(ViewIds.buttonOptionVideo, ActionType.TAKE_VIDEO);
        actions.put(ViewIds.buttonOptionSendFile, ActionType.SELECT_FILE);
        for (Map.Entry<Integer, ActionType> action : actions.entrySet()) {
            ViewContactActivity screen = reopen(view);
            View menu = screen.findViewById(ViewIds.linearLayoutFloatingMenu);
            assertEquals(View.GONE, menu.getVisibility());
            screen.findViewById(ViewIds.buttonCall).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            screen.findViewById(action.getKey()).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(MessagesActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("+447700500990", started.getStringExtra("ARG_USEREXT"));
            assertEquals(action.getValue(), MessagesActivity.pendingAction);
            assertTrue(screen.isFinishing());
        }

        // Edit: the phone's contact editor opens on the contact; when it returns, the list is rebuilt.
        Intent edit = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, zoe));
        ResolveInfo editor = new ResolveInfo();
        editor.activityInfo = new ActivityInfo();
        editor.activityInfo.packageName = "com.android.contacts";
        editor.activityInfo.name = "ContactEditorActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(edit, editor);
        view.findViewById(ViewIds.buttonEdit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(edit.getData(), request.intent.getData());
        TestContacts.rename(zoe, "Zoe Renamed");
        shadowOf(view).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppTestSupport.waitFor("the rebuilt list", () -> rows(main).contains("Zoe Renamed"));
    }

    @Test
    public void longPressDeletesTheContactAfterConfirmation() {
        MainActivity main = contactsTab("Adam Other", "+44 7700 500999", "Bob Stone", "+44 7700 500998");
        AppTestSupport.setLicenceRefusalAside();
        ListView list = main.findViewById(ViewIds.listViewContacts);
        list.getAdapter().getView(1, null, list).findViewById(ViewIds.linearLayoutContact).performLongClick();
        AppTestSupport.waitForDialog(main.getString(StringResourceIds.Text_Delete_Contact));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.idleFor(400);
        assertEquals(List.of("[B]", "Bob Stone"), rows(main));
        assertEquals("gone from the address book", -1, TestContacts.starred(1));
    }

    @Test
    public void findUsersButtonAsksTheServerWhichContactsUseTheApp() {
        AppTestSupport.state().provision(FRIEND);
        AppTestSupport.state().provision(FRIEND2).callerIds = "447700500013";
        MainActivity main = contactsTab("Zoe Friend", "+" + FRIEND);
        AppTestSupport.waitFor("the app-user check at start", () -> Session.isAppUser("" + FRIEND));
        AppTestSupport.setLicenceRefusalAside();
        // A new contact, whose number is another number of an app user (one of their caller ids).
        TestContacts.add("Kim Friend", "07700 500013");
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        main.findViewById(ViewIds.buttonFindUsers).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.waitForDialog(String.format(main.getString(StringResourceIds.Text_Users_Found), 1, Session.appName));
        assertTrue(Session.isAppUser("447700500013"));
        assertEquals(FRIEND2, Session.getUserExtFromAlias(447700500013L));
    }
}
