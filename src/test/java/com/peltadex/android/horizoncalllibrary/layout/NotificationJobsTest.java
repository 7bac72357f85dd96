/*
 * Checks that the app's notifications for a new message, a missed call, an advert and an ongoing
 * call appear, and that tapping each one reaches the right screen. Each test starts the app as a
 * user on the stub server and has a second party (MessagingPeer or CallPeer) cause the event. It
 * then waits for the notification by its text with notificationSaying and taps it through tap,
 * which hands the saved content intent back to the running MainActivity. Started activities are
 * drained with getNextStartedActivity before or after the tap, so the assertions see only the
 * screen the tap opened.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.notification.NotificationHelper;
import com.peltadex.android.horizoncalllibrary.settings.AccountSupport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/** The app's notifications (notification/*) and where tapping each one leads. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * ME and PEER are base numbers, and each test adds its own offset (1 to 6), so the app user
     * and the peer or peers in one test are separate accounts on the stub server.
     */
    static final long ME = 447700600050L, PEER = 447700600550L;

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /**
     * Scans every notification the shadow NotificationManager holds and returns the first whose
     * EXTRA_TEXT contains the text. A notification without EXTRA_TEXT is skipped, and null comes
     * back when none matches, so callers can poll this inside waitFor.
     */
    static Notification notificationSaying(String text) {
        NotificationManager nm = (NotificationManager) AccountSupport.main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (t != null && t.toString().contains(text)) {
                return n;
            }
        }
        return null;
    }

    /** Taps the notification: its intent comes back to the app's main screen. */
    static Intent tap(Notification n) {
        // The notification's PendingIntent is not fired; its saved intent is read, checked to
        // target MainActivity, and delivered as a new intent to the activity the test already
        // runs. The idle then lets the main looper act on it, and the intent is returned so
        // callers can assert its action.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        AccountSupport.main.newIntent(intent);
        AppTestSupport.idle();
        return intent;
    }

    static String badge(MainActivity main, int tab) {
        // Takes the tab's indicator view at index tab and reads its textViewBadge. A badge that is
        // not VISIBLE reads as "", so a cleared badge compares equal to "".
        View t = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(tab);
        TextView b = t.findViewById(ViewIds.textViewBadge);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    @Test
    public void newMessageNotificationAndBadgeOpenTheConversation() throws Exception {
        MessagingPeer peer = new MessagingPeer(AppTestSupport.server(), PEER + 1);
        MainActivity main = startAsUser(ME + 1, u -> { });
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        // The peer never goes online: it only opens a node socket, sends the PutData message with
        // id 7001, and closes it.
        peer.sendText(ME + 1, 7001, "Are you coming tonight?");
        AppTestSupport.waitFor("the message notification", () -> notificationSaying("Are you coming tonight?") != null);
        Notification n = notificationSaying("Are you coming tonight?");
        // One unread message from one peer should show "1" on the tab at index 2.
        AppTestSupport.waitFor("the unread badge", () -> "1".equals(badge(main, 2)));
        Intent tapped = tap(n);
        assertEquals("INewTextMessageNotify", tapped.getAction());
        // Started screens that are not MessagesActivity are skipped; if none is left, open ends
        // null and assertNotNull fails.
        Intent open = shadowOf(main).getNextStartedActivity();
        while (open != null && !open.getComponent().getClassName().equals(MessagesActivity.class.getName())) {
            open = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(open);
        // The conversation must belong to the sender; endsWith only requires the extra to end with
        // the peer's digits.
        assertTrue(open.getStringExtra("ARG_USEREXT"), open.getStringExtra("ARG_USEREXT").endsWith("" + (PEER + 1)));
    }

    @Test
    public void anEarlierMessageNotificationStillOpensItsOwnConversation() throws Exception {
        MessagingPeer first = new MessagingPeer(AppTestSupport.server(), PEER + 5);
        MessagingPeer second = new MessagingPeer(AppTestSupport.server(), PEER + 6);
        MainActivity main = startAsUser(ME + 5, u -> { });
        first.sendText(ME + 5, 7005, "Lunch at noon?");
        AppTestSupport.waitFor("the first notification", () -> notificationSaying("Lunch at noon?") != null);
        second.sendText(ME + 5, 7006, "Call me back");
        AppTestSupport.waitFor("the second notification", () -> notificationSaying("Call me back") != null);
        Notification n = notificationSaying("Lunch at noon?");
        // The first notification's intent must still be live after a second sender's notification
        // is posted.
        assertFalse(shadowOf(n.contentIntent).isCanceled());
        // Draining screens started before the tap means the loop below sees only what the tap
        // opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier screens
        }
        tap(n);
        Intent open = shadowOf(main).getNextStartedActivity();
        while (open != null && !open.getComponent().getClassName().equals(MessagesActivity.class.getName())) {
            open = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(open);
        assertTrue(open.getStringExtra("ARG_USEREXT"), open.getStringExtra("ARG_USEREXT").endsWith("" + (PEER + 5)));
    }

    @Test
    public void missedCallNotificationAndBadgeOpenTheCallHistory() throws Exception {
        MainActivity main = startAsUser(ME + 2, u -> { });
        MainActivity.selectTab(2);
        AppTestSupport.idle();
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 2)) {
            assertEquals(2, peer.dial(ME + 2));
            RingingActivity ringing = AppTestSupport.awaitActivity(main, RingingActivity.class);
            // The peer must see RINGING within 5 seconds; cancelling before anyone answers is what
            // makes the call a missed one.
            assertEquals(Integer.valueOf(CallPeer.RINGING), peer.nextSignal(5));
            peer.cancel();
            AppTestSupport.waitFor("the ringing screen to close", ringing::isFinishing);
        }
        // No wait is needed: the missed-call notification must already be posted by the time the
        // ringing screen is finishing.
        Notification n = notificationSaying(StringResources.missedCallText);
        assertNotNull(n);
        assertEquals("1", badge(main, 0));
        assertEquals("IMissedCallNotify", tap(n).getAction());
        // Tapping the missed-call notification switches to tab 0, clears its badge and resets the
        // helper's missed count to zero.
        assertEquals(0, MainActivity.tabHost.getCurrentTab());
        assertEquals("", badge(main, 0));
        assertEquals(0, NotificationHelper.totalMissedCount());
    }

    @Test
    public void advertNotificationOpensTheGiftCentre() throws Exception {
        MessagingPeer sponsor = new MessagingPeer(AppTestSupport.server(), PEER + 3);
        MainActivity main = startAsUser(ME + 3, u -> { });
        // The advert segment is 16 little-endian bytes: a long (42) followed by two ints (150 and
        // 7). The duration segment is a 4-byte little-endian int of 15.
        ByteBuffer advert = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(42).putInt(150).putInt(7);
        ByteBuffer seconds = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(15);
        sponsor.send(ME + 3, 7003, new ByteSegment(MessageType.Advert.getCode(), advert.array()),
                new ByteSegment(MessageType.Text.getCode(), "Free minutes today".getBytes(StandardCharsets.UTF_8)),
                new ByteSegment(MessageType.Duration.getCode(), seconds.array()));
        AppTestSupport.waitFor("the advert notification", () -> notificationSaying(StringResources.newAdvertText) != null);
        // The gift flag is set when the advert arrives, before any tap.
        assertTrue(SettingsStore.getBoolean(Setting.HasUnseenGifts));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main tutorial of the start
        }
        assertEquals("INewAdvertNotify", tap(notificationSaying(StringResources.newAdvertText)).getAction());
        // The tap must lead straight to the gift centre: it is the first screen started after the
        // drain.
        assertEquals(GiftCentreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ongoingCallNotificationLeadsBackToTheCall() throws Exception {
        // A silent microphone: each read sleeps 20 ms and reports the whole requested size as
        // read. An interrupt is re-flagged on the thread rather than swallowed.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                try {
                    Thread.sleep(20); // a silent microphone, paced as the real one
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        MainActivity main = startAsUser(ME + 4, u -> { });
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 4)) {
            // The peer registers its push channel first, so it can receive the INCOMING signal and
            // answer.
            peer.goOnline();
            CallActivity call = CallJobsTest.dial(main, "+" + peer.ext);
            assertEquals(Integer.valueOf(CallPeer.INCOMING), peer.nextSignal(10));
            peer.answer();
            CallJobsTest.waitConnected();
            // The user leaves the call screen (home key): the call goes on behind the notification.
            ActivityController<CallActivity> screen = AppTestSupport.controllerOf(call);
            // Pausing the call screen is the step that raises the ongoing-call notification.
            screen.pause();
            AppTestSupport.waitFor("the ongoing-call notification", () -> notificationSaying(StringResources.ongoingCallText) != null);
            while (shadowOf(main).getNextStartedActivity() != null) {
                // earlier screens
            }
            assertEquals("IOngoingCallNotify", tap(notificationSaying(StringResources.ongoingCallText)).getAction());
            assertEquals(CallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Tapping the notification removes it at once.
            assertTrue(notificationSaying(StringResources.ongoingCallText) == null);
            // The screen is resumed before End call is pressed; the wait then requires both the
            // activity finishing and the call manager's task reaching FINISHED.
            screen.resume();
            call.findViewById(ViewIds.endCallButton).performClick();
            AppTestSupport.waitFor("the call to end", () -> call.isFinishing() && CallActivity.callManager.getStatus() == AsyncTask.Status.FINISHED);
        }
    }
}
