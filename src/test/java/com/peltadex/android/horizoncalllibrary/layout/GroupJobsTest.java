/*
 * Drives group creation, membership updates and group administration through the app, while the
 * server's state records groups, members and the messages queued for offline members. Tests start
 * a provisioned user with startAsUser. Where the user joins an existing group, a MessagingPeer
 * acting as the owner's device sends the GroupDetails text that tells the app of it. Results are
 * checked in the server's group records, in the GroupDetails texts that groupNews decodes from a
 * member's queue, and on screen through texts, conversations and lastDialogTexts. A licence
 * refusal may show again on a node logon, so refusalsAside runs before steps that read or press
 * the latest dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.TestContacts;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.features.MessageType;

import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.GroupMember;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerState;

/** Groups: create a group, refresh memberships and administer a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Numbers for the tests that use these constants; the other tests pick their own numbers, so
     * no two tests share an account.
     */
    static final long ME = 447700800001L, BOB = 447700800002L, ME2 = 447700800003L, CAROL = 447700800004L;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        TestContacts.install();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    private ActivityController<MainActivity> startAsUser(long me) {
        // Provisions the number on the server with its default account, then starts as that user.
        return startAsUser(AppTestSupport.provision(me));
    }

    /** Starts the app as the provisioned user, whose account (sent at logon) the test may have set. */
    private ActivityController<MainActivity> startAsUser(ServerState.User user) {
        long me = user.ext;
        ActivityController<MainActivity> main = AppTestSupport.launchMain();
        // Blocks until the server counts the user online, so later steps can rely on the logon
        // having happened.
        AppTestSupport.waitFor("logon to the node", () -> AppTestSupport.server().isOnline(me));
        // The licence refusal shows over the app; the test goes on behind it.
        AppTestSupport.setLicenceRefusalAside();
        return main;
    }

    /** The texts shown in a view and its children. */
    static String texts(View v) {
        // Depth-first: a view's own text comes before its children's, each followed by '|'.
        // Buttons and edit fields are TextViews too, so their texts are included; other leaf views
        // add nothing.
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The rows of the conversation list as the user sees them. */
    static String conversations(MainActivity main) {
        // android.R.id.list in the main activity is the conversation list, read one line per group
        // row; an unset adapter gives an empty string.
        ExpandableListView list = main.findViewById(android.R.id.list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.getGroupCount(); i++) {
            sb.append(texts(a.getGroupView(i, false, null, list))).append('\n');
        }
        return sb.toString();
    }

    /** The GroupDetails texts of the messages the server holds for a member who is offline. */
    static List<String> groupNews(long member) {
        List<String> news = new ArrayList<>();
        // Reads the member's queue in stored order. Entries without a blob, or with no
        // GroupDetails segment, are skipped, so the result can be shorter than the queue.
        for (ServerState.Stored m : AppTestSupport.state().queued(member)) {
            if (m.blob() != null) {
                // The segment's bytes are the UTF-8 text "id;name;code;number=value,...", the same
                // shape that openGroup builds.
                ByteSegment s = new MessageEnvelope("", ByteCipher.decode(m.blob()), false).getSegment(MessageType.GroupDetails.getCode());
                if (s != null) {
                    news.add(new String(s.getData(), StandardCharsets.UTF_8));
                }
            }
        }
        return news;
    }

    /** Waits until the newest GroupDetails held for the member starts with the text. */
    static void lastNews(long member, String start) {
        AppTestSupport.waitFor("news " + start + " for " + member, () -> {
            List<String> news = groupNews(member);
            // Only the newest text is checked, so an earlier news that matches does not end the
            // wait.
            return !news.isEmpty() && news.get(news.size() - 1).startsWith(start);
        });
    }

    /** Puts aside a licence refusal that a later node logon showed again, if one is showing. */
    static void refusalsAside() {
        String refusal = RuntimeEnvironment.getApplication().getString(StringResourceIds.Error_Invalid_Licence);
        // Compares against the app's own string for the invalid-licence error; when no dialog
        // showing contains it, nothing is done.
        if (AppTestSupport.shownDialogText().contains(refusal)) {
            AppTestSupport.setLicenceRefusalAside();
        }
    }

    /** The dialog showing last, with its texts. */
    static String lastDialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog was shown or the latest one is dismissed, so the
        // contains checks fail instead of throwing.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    @Test
    public void createGroupFromTheConversationsTab() throws Exception {
        AppTestSupport.state().provision(BOB);
        ActivityController<MainActivity> mc = startAsUser(ME);
        TestContacts.add("Bob", "+" + BOB);
        MainActivity main = mc.get();
        MainActivity.selectTab(2);
        AppTestSupport.idle();
        main.findViewById(ViewIds.buttonAddGroup).performClick();
        CreateGroupActivity create = AppTestSupport.startedActivity(main, CreateGroupActivity.class);

        ListView list = create.findViewById(ViewIds.listViewContacts);
        // The create screen's list is empty until the users check has run, even though the contact
        // was added.
        assertEquals(0, list.getAdapter().getCount());
        refusalsAside();
        create.findViewById(ViewIds.buttonFindUsers).performClick();
        // The users check asks the node which contacts use the app; its result dialog counts the
        // one provisioned contact.
        AppTestSupport.waitFor("the contact check's result", () -> lastDialogTexts().contains("1 of your contacts use"));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("Bob"));
        row.findViewById(ViewIds.linearLayoutContact).performClick();

        refusalsAside();
        // Next opens the name dialog here because a member is selected; aGroupNeedsMembersAndAName
        // covers the case with none.
        create.findViewById(ViewIds.buttonNext).performClick();
        AppTestSupport.idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(ViewIds.editTextValue)).setText("Hikers");
        nameDialog.findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.idle();
        // Confirming a name creates the group and closes the create screen.
        assertTrue(create.isFinishing());

        List<ServerState.Group> mine = AppTestSupport.state().groupsOf(ME);
        assertEquals(1, mine.size());
        ServerState.Group g = mine.get(0);
        assertEquals("Hikers", g.name);
        assertTrue(g.members.containsKey(BOB));
        AppTestSupport.waitFor("the news stored for Bob", () -> !groupNews(BOB).isEmpty());
        // The member's first queued news starts with "id;Hikers;0;" for the new group's id.
        assertTrue(groupNews(BOB).get(0).startsWith(g.id + ";Hikers;0;"));

        // Pausing and resuming rebuilds the conversation list, so the new group's row appears.
        mc.pause().resume();
        AppTestSupport.idle();
        assertTrue(conversations(main), conversations(main).contains("Hikers"));
    }

    @Test
    public void aGroupNeedsMembersAndAName() {
        AppTestSupport.state().provision(CAROL);
        TestContacts.add("Carol", "+" + CAROL);
        MainActivity main = startAsUser(ME2).get();
        // Once the contact is marked an app user, it is listed in the create screen without the
        // find-users step.
        AppTestSupport.waitFor("the app-user check at start", () -> Session.isAppUser("" + CAROL));
        MainActivity.selectTab(2);
        AppTestSupport.idle();
        main.findViewById(ViewIds.buttonAddGroup).performClick();
        CreateGroupActivity create = AppTestSupport.startedActivity(main, CreateGroupActivity.class);

        refusalsAside();
        // Next with nothing selected shows the select-members error, and its confirm button only
        // closes that dialog.
        create.findViewById(ViewIds.buttonNext).performClick();
        AppTestSupport.idle();
        assertTrue(lastDialogTexts(), lastDialogTexts().contains(create.getString(StringResourceIds.Error_Select_Members)));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();

        ListView list = create.findViewById(ViewIds.listViewContacts);
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.linearLayoutContact).performClick();
        refusalsAside();
        create.findViewById(ViewIds.buttonNext).performClick();
        AppTestSupport.idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty name keeps the dialog and the create screen open and creates no
        // group on the server.
        nameDialog.findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.idle();
        assertTrue(lastDialogTexts(), lastDialogTexts().contains("Please enter a group name"));
        assertTrue(nameDialog.isShowing());
        assertFalse(create.isFinishing());
        assertTrue(AppTestSupport.state().groupsOf(ME2).isEmpty());
    }

    @Test
    public void groupMembershipsComeAfterProvisioningAndWithSync() {
        long owner = 447700800005L, me = 447700800006L;
        AppTestSupport.state().provision(owner);
        // The group exists on the server before the user registers, so the app can learn of it
        // only when provisioning completes.
        ServerState.Group climbers = AppTestSupport.state().addGroup(owner, "Climbers", me);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM country "gb", the national number 7700800006 entered below is taken as the
        // user's number, whose code the server hands out.
        shadowOf(tm).setSimCountryIso("gb");
        ActivityController<MainActivity> mc = AppTestSupport.launchMain();
        NewRegisterActivity reg = AppTestSupport.startedActivity(mc.get(), NewRegisterActivity.class);
        reg.findViewById(ViewIds.buttonRegister).performClick();
        AppTestSupport.idle();
        ((EditText) reg.findViewById(ViewIds.editTextNumber)).setText("7700800006");
        ((ToggleButton) reg.findViewById(ViewIds.toggleButtonAgree)).setChecked(true);
        reg.findViewById(ViewIds.buttonNext).performClick();
        // The code field exists only on the next step, so its presence shows that the number was
        // accepted.
        AppTestSupport.waitFor("the code step", () -> reg.findViewById(ViewIds.editTextCode) != null);
        ((EditText) reg.findViewById(ViewIds.editTextCode)).setText(AppTestSupport.state().codeFor(me));
        reg.findViewById(ViewIds.buttonNext).performClick();
        // "00" plus the group id resolves to the group's name once the app has loaded memberships
        // after provisioning.
        AppTestSupport.waitFor("the group found after provisioning", () -> "Climbers".equals(Session.getPrettyName("00" + climbers.id)));
        AppTestSupport.waitFor("the profile step", () -> reg.findViewById(ViewIds.editTextFriendlyName) != null);
        ((EditText) reg.findViewById(ViewIds.editTextFriendlyName)).setText("Dora");
        reg.findViewById(ViewIds.buttonEnterApp).performClick();
        mc.pause().resume();
        MainActivity.selectTab(2);
        AppTestSupport.idle();
        assertTrue(conversations(mc.get()), conversations(mc.get()).contains("Climbers"));

        // Added after registration, so only the synchronize button in the settings screen can
        // bring this group in.
        ServerState.Group runners = AppTestSupport.state().addGroup(owner, "Runners", me);
        ActivityController<SettingsMainActivity> settings = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        settings.get().findViewById(ViewIds.buttonSynchronize).performClick();
        AppTestSupport.waitFor("the group found by sync", () -> "Runners".equals(Session.getPrettyName("00" + runners.id)));
        // The settings screen is destroyed before the main screen resumes, and the resumed list
        // shows the synced group.
        settings.pause().stop().destroy();
        mc.pause().resume();
        AppTestSupport.idle();
        assertTrue(conversations(mc.get()), conversations(mc.get()).contains("Runners"));
    }

    /** The on-screen row (laid out at 480x800) of the list that holds a view with this id and text, or null. */
    static View shownRow(Activity activity, ViewGroup list, int id, String text) {
        AppTestSupport.layOut(activity);
        // Only the children the list has laid out are searched, so a row that is not on screen is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(id) != null && texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** Opens the group's members panel afresh, as the user does from the conversation's menu. */
    static void openMembers(MessagesActivity chat) {
        // When the panel is already up, the menu button is pressed first. A second press below
        // comes only if the group-options item is still not on screen, so the item can be clicked
        // whatever state the previous step left.
        if (MessagesActivity.groupMenuLayout.getVisibility() == View.VISIBLE) {
            chat.findViewById(ViewIds.buttonMenu).performClick();
        }
        if (!chat.findViewById(ViewIds.linearLayoutOptionGroupOptions).isShown()) {
            chat.findViewById(ViewIds.buttonMenu).performClick();
        }
        chat.findViewById(ViewIds.linearLayoutOptionGroupOptions).performClick();
        AppTestSupport.idle();
        assertTrue(MessagesActivity.groupMenuLayout.isShown());
    }

    /** Opens the member's options (the row below the member) in the group menu and returns its button. */
    static View memberButton(MessagesActivity chat, long member, int button) {
        ExpandableListView list = chat.findViewById(ViewIds.expandableListGroupMembers);
        // The index in MessagesActivity.groupMembers is used as the list's group position, so both
        // must follow the same order. Numbers are compared as plain decimal strings with no
        // prefix.
        for (int i = 0; i < MessagesActivity.groupMembers.size(); i++) {
            if (((GroupMember) MessagesActivity.groupMembers.get(i)).getNumber().equals(String.valueOf(member))) {
                list.expandGroup(i);
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, 0));
                // Scrolling the options row to the top and laying out makes it a child of the
                // list, so getChildAt finds it.
                list.setSelectionFromTop(flat, 0);
                AppTestSupport.layOut(chat);
                return list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(button);
            }
        }
        // A member who is not listed fails the test instead of returning null.
        throw new AssertionError(member + " not listed");
    }

    /**
     * Starts the app as the user (the server sending the user's number at logon), lets the group's
     * owner tell the group of it from his device, and opens the group's conversation from the list.
     */
    private MessagesActivity openGroup(MessagingPeer owner, ServerState.Group g, long me) throws Exception {
        ServerState.User account = AppTestSupport.provision(me);
        // The account sent at logon carries no features and has the user's own number as its
        // caller ids.
        account.features = 0;
        account.callerIds = String.valueOf(me);
        ActivityController<MainActivity> mc = startAsUser(account);
        StringBuilder perms = new StringBuilder();
        // Joins every member as number=value, with commas between them, in the map's iteration
        // order.
        g.members.forEach((k, v) -> perms.append(perms.length() > 0 ? "," : "").append(k).append('=').append(v));
        // The owner's device sends the group news to the group id with message id 1. The wait
        // below sees the app has learned the group when its id resolves to the name.
        owner.send(g.id, 1, new ByteSegment(MessageType.GroupDetails.getCode(),
                (g.id + ";" + g.name + ";0;" + perms).getBytes(StandardCharsets.UTF_8)));
        AppTestSupport.waitFor("the group's news", () -> g.name.equals(Session.getPrettyName("00" + g.id)));
        MainActivity main = mc.get();
        MainActivity.selectTab(2);
        mc.pause().resume();
        AppTestSupport.idle();
        // Opens the conversation by clicking the laid-out row showing the group's name; a row not
        // on screen would be null here and fail.
        shownRow(main, main.findViewById(android.R.id.list), ViewIds.textViewContactDisplayName, g.name).performClick();
        return AppTestSupport.startedActivity(main, MessagesActivity.class);
    }

    @Test
    public void administerAGroupFromItsConversation() throws Exception {
        long owner = 447700800007L, me = 447700800008L, carol = 447700800009L, dave = 447700800010L;
        AppTestSupport.state().provision(dave);
        AppTestSupport.state().provision(carol);
        ServerState.Group g = AppTestSupport.state().addGroup(owner, "Sailors", me, carol);
        // The user gets 0xFF, the same value the toggle below gives a member. With the default
        // value, as in aPlainMemberCanOnlyLeave, the member buttons stay hidden.
        g.members.put(me, 0xFF);
        try (MessagingPeer bob = new MessagingPeer(AppTestSupport.server(), owner)) {
            MessagesActivity chat = openGroup(bob, g, me);
            openMembers(chat);
            // The panel lists all three members: the owner, the user and the other member.
            assertEquals(3, MessagesActivity.groupMembers.size());

            memberButton(chat, carol, ViewIds.buttonToggleAdmin).performClick();
            // The toggle sets the server's value for the member to 0xFF and tells the owner with a
            // news whose third field is 5. A second toggle gives 0x7F and 7, and the removal gives
            // 4.
            assertEquals(0xFF, (int) g.members.get(carol));
            lastNews(owner, g.id + ";Sailors;5;");
            openMembers(chat);
            memberButton(chat, carol, ViewIds.buttonToggleAdmin).performClick();
            assertEquals(0x7F, (int) g.members.get(carol));
            lastNews(owner, g.id + ";Sailors;7;");
            openMembers(chat);
            memberButton(chat, carol, ViewIds.buttonDelete).performClick();
            assertFalse(g.members.containsKey(carol));
            lastNews(owner, g.id + ";Sailors;4;");

            openMembers(chat);
            refusalsAside();
            chat.findViewById(ViewIds.buttonInviteToGroup).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(ViewIds.editTextValue)).setText("+" + dave);
            // The invited number is entered with a plus, and confirming adds it to the server's
            // group.
            add.findViewById(ViewIds.buttonConfirm).performClick();
            AppTestSupport.waitFor("Dave added", () -> g.members.containsKey(dave));
            // The app's stored permissions for the group must list the new member as "number="
            // before the test goes on.
            AppTestSupport.waitFor("the group refreshed", () -> Session.getPermissionsByPrettyName("Sailors").contains(dave + "="));

            // Bob, the owner, leaves; his device tells the others. Then the user (an admin) leaves,
            // handing ownership to the first other member, Dave.
            bob.send(g.id, 2, new ByteSegment(MessageType.GroupDetails.getCode(),
                    (g.id + ";Sailors;3;" + me + "=255," + dave + "=127").getBytes(StandardCharsets.UTF_8)));
            // The owner's device has just sent its leave news, message id 2, with the user at 255
            // and the new member at 127. The test then removes the owner from the server's group
            // itself.
            g.members.remove(owner);
            AppTestSupport.waitFor("Bob's leaving", () -> !Session.getPermissionsByPrettyName("Sailors").contains(owner + "="));
            openMembers(chat);
            memberButton(chat, me, ViewIds.buttonDelete).performClick();
            AppTestSupport.waitFor("the user left", () -> !g.members.containsKey(me));
            // 0x17F is 383 in decimal, the value the news below must carry for the new member.
            assertEquals(0x17F, (int) g.members.get(dave));
            // the two news go out at once, in either order
            AppTestSupport.waitFor("the leaving and the new owner told to Dave", () -> {
                // Both news must be queued for the remaining member: one with code 5, and one with
                // code 3 whose member list starts with that member at 383.
                List<String> told = groupNews(dave);
                return told.stream().anyMatch(n -> n.startsWith(g.id + ";Sailors;5;"))
                        && told.stream().anyMatch(n -> n.startsWith(g.id + ";Sailors;3;" + dave + "=383"));
            });
        }
    }

    @Test
    public void answerGroupInvitationsFromTheirConversation() throws Exception {
        long owner = 447700800031L, me = 447700800032L;
        try (MessagingPeer bob = new MessagingPeer(AppTestSupport.server(), owner)) {
            ServerState.Group[] groups = {AppTestSupport.state().addGroup(owner, "Divers"), AppTestSupport.state().addGroup(owner, "Cavers")};
            MainActivity main = startAsUser(me).get();
            bob.goOnline();
            // Bob invites the user to a group, and then to another; the user, in Bob's conversation,
            // accepts the first and rejects the second, and Bob gets each answer
            for (int i = 0; i < 2; i++) {
                // Message ids 31001 and 31002 pick out each invitation's row in the message table.
                long id = 31001 + i;
                // The invitation carries a GroupManagement segment of the single byte 2 and a
                // GroupDetails text "id;name", with no code or members.
                bob.send(me, id, new ByteSegment(MessageType.GroupManagement.getCode(), new byte[] {2}), new ByteSegment(
                        MessageType.GroupDetails.getCode(), (groups[i].id + ";" + groups[i].name).getBytes(StandardCharsets.UTF_8)));
                AppTestSupport.waitFor("the invitation", () -> MessagingJobsTest.lastMessageRow("MessageId=" + id) != null);
                MainActivity.openMessages(main, "+" + owner, ActionType.MESSAGE, null, null);
                MessagesActivity chat = AppTestSupport.startedActivity(main, MessagesActivity.class);
                // The owner's conversation gains one row per invitation, so after invitation i
                // there are i+1 rows and the newest is the one to answer.
                MessagingJobsTest.waitRowCount(i + 1);
                View row = MessagingJobsTest.lastRow();
                assertEquals(View.VISIBLE, row.findViewById(ViewIds.linearLayoutButtons).getVisibility());
                row.findViewById(i == 0 ? ViewIds.buttonAcceptInvite : ViewIds.buttonRejectInvite).performClick();
                MessagingPeer.Received r = bob.next(MessageType.GroupManagement, 10);
                // The answer echoes the 2 and adds 1 for accept or 0 for reject: 1 - i gives 1 for
                // the first invitation and 0 for the second.
                assertArrayEquals(new byte[] {2, (byte) (1 - i)}, r.envelope.getSegment(MessageType.GroupManagement.getCode()).getData());
                chat.finish();
                // The conversation is closed before the next invitation, so the next openMessages
                // starts a fresh screen.
                AppTestSupport.closeFinishing();
            }
            // the stand-in has the user in the group accepted only
            assertTrue(groups[0].members.containsKey(me));
            assertFalse(groups[1].members.containsKey(me));
        }
    }

    @Test
    public void aPlainMemberCanOnlyLeave() throws Exception {
        long owner = 447700800021L, me = 447700800022L, kim = 447700800023L;
        AppTestSupport.state().provision(kim);
        ServerState.Group g = AppTestSupport.state().addGroup(owner, "Rowers", me, kim);
        try (MessagingPeer bob = new MessagingPeer(AppTestSupport.server(), owner)) {
            MessagesActivity chat = openGroup(bob, g, me);
            openMembers(chat);
            // With the value addGroup gives by default, the user sees no invite button, and no
            // remove or admin button on the other member's row.
            assertFalse(chat.findViewById(ViewIds.buttonInviteToGroup).isShown());
            View kimsRemove = memberButton(chat, kim, ViewIds.buttonDelete);
            assertFalse(kimsRemove.isShown());
            assertFalse(memberButton(chat, kim, ViewIds.buttonToggleAdmin).isShown());

            // The remove button on the user's own row stays shown.
            assertTrue(memberButton(chat, me, ViewIds.buttonDelete).isShown());

            refusalsAside();
            chat.findViewById(ViewIds.buttonLeaveGroup).performClick();
            AppTestSupport.idle();
            // Leaving first asks for confirmation with the leave-group text.
            assertTrue(lastDialogTexts(), lastDialogTexts().contains(chat.getString(StringResourceIds.Text_Leave_Group)));
            ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();
            AppTestSupport.waitFor("the user left", () -> !g.members.containsKey(me));
            // The remaining member keeps 0x7F. The newest news held for that member has code 3 and
            // no longer lists the user.
            assertEquals(0x7F, (int) g.members.get(kim));
            lastNews(kim, g.id + ";Rowers;3;");
            assertFalse(groupNews(kim).get(groupNews(kim).size() - 1).contains(me + "="));
        }
    }
}
