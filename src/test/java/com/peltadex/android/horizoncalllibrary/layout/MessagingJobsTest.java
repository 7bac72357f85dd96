/*
 * Drives messaging end to end under Robolectric, with the app logged on as one number and a
 * MessagingPeer acting as a second number through the server from AppTestSupport. A test starts
 * via startAsUser (provision, optional account change, launch, wait until online), opens a
 * conversation, and acts on views that MessagesActivity exposes as static fields. It then checks
 * what the peer receives, what is stored in the Messages table, and what the list rows show.
 * Helpers read the screen as plain text: texts flattens the visible TextViews of a view tree, rows
 * joins each adapter row, and waitShown and waitRows poll until one row holds every given string.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.encryption.EncryptionKeyRequester;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/** Messaging: the jobs between the app's user and a second user, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {
    /**
     * Two number bases; tests add small offsets so the users of different tests do not share a
     * number on the server.
     */
    static final long ME = 447700400001L, BOB = 447700450001L;

    /**
     * The main peer, closed in tearDown; any extra peer a test makes is closed by that test
     * itself.
     */
    private MessagingPeer bob;

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Null for tests that talk to no peer, such as the e-mail, SMS and call button tests.
        if (bob != null) {
            bob.close();
        }
        AppTestSupport.finish();
    }

    private MainActivity startAsUser(long me) {
        return startAsUser(me, u -> { });
    }

    /** Provisions, lets the test set the account up on the server, starts the app and logs on. */
    private MainActivity startAsUser(long me, java.util.function.Consumer<stubs.server.ServerState.User> account) {
        // The consumer sees the server-side user before the app launches, so anything set there,
        // such as feature bits, is in place at logon.
        account.accept(AppTestSupport.provision(me));
        MainActivity main = AppTestSupport.launchMain().get();
        // Logon is judged by the server's view of the number, not by anything on the screen.
        AppTestSupport.waitFor("logon to the node", () -> AppTestSupport.server().isOnline(me));
        AppTestSupport.dismissLicenceRefusal(main);
        return main;
    }

    private MessagesActivity openConversation(MainActivity main, long peer) {
        // Opens the conversation by the international number with a plus sign; other tests pass a
        // national number, an e-mail address, or "00" plus a group or peer ID.
        MainActivity.openMessages(main, "+" + peer, ActionType.MESSAGE, null, null);
        return AppTestSupport.startedActivity(main, MessagesActivity.class);
    }

    /**
     * Sends a down and an up event 50 ms apart at point (1,1) instead of calling performClick, so
     * a view that reacts to touch events rather than a click listener still fires. idle then lets
     * the resulting work run.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.idle();
    }

    /** The newest stored message of the conversation: Status, AckCount, Message. */
    static String lastMessageRow(String where) {
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT Status, AckCount, Message, Direction FROM Messages WHERE " + where + " ORDER BY _id DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getInt(0) + "/" + c.getInt(1) + "/" + c.getString(2) + "/" + c.getInt(3) : null;
        }
    }

    /** The Reference (file, coordinates...) of the newest stored message that matches. */
    static String reference(String where) {
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT Reference FROM Messages WHERE " + where + " ORDER BY _id DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void sendATextAndSeeItDelivered() throws Exception {
        // The peer starts offline, so the node must hold the text until goOnline.
        bob = new MessagingPeer(AppTestSupport.server(), BOB);
        openConversation(startAsUser(ME), BOB);
        MessagesActivity.messageInput.setText("Hello Bob");
        tap(MessagesActivity.sendButtonLayout);
        // sent (status 0) and kept by the node for Bob, who is not online: not delivered yet
        AppTestSupport.waitFor("the text stored for Bob", () -> AppTestSupport.state().queued(BOB).stream().anyMatch(m -> !m.ack));
        // Status 0 is sent, ack count 0 means not yet delivered, and direction 1 marks it as
        // outgoing (incoming rows use 0).
        AppTestSupport.waitFor("marked sent", () -> "0/0/Hello Bob/1".equals(lastMessageRow("1=1")));
        // The shown rows are the assertion message, so a failure prints the screen.
        assertTrue(rows(MessagesActivity.messagesList), !rows(MessagesActivity.messagesList).contains(StringResources.deliveredText));

        bob.goOnline();
        // Waits for the next Text message reaching the peer, with 10 as its wait bound; null means
        // none came.
        MessagingPeer.Received r = bob.next(MessageType.Text, 10);
        assertNotNull(r);
        assertEquals(ME, r.sender);
        assertEquals("Hello Bob", r.text(MessageType.Text));
        // the node's PushAck marks it delivered
        waitShown("Hello Bob", StringResources.deliveredText);
        // The ack count goes from 0 to 1 once delivery is acknowledged.
        assertEquals("0/1/Hello Bob/1", lastMessageRow("1=1"));
    }

    @Test
    public void receiveATextShownOpenAndNotifiedClosed() throws Exception {
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 1);
        MainActivity main = startAsUser(ME + 1);
        MessagesActivity chat = openConversation(main, BOB + 1);
        // The server's answer to the peer's send starts with 200 when it is accepted.
        assertTrue(bob.sendText(ME + 1, 1001, "Hi from Bob").startsWith("200"));
        waitShown("Hi from Bob");
        // Direction 0 marks an incoming message.
        assertEquals("0/0/Hi from Bob/0", lastMessageRow("Direction=0"));

        chat.finish();
        // Closing the conversation is what makes the next incoming message go to a notification
        // instead of the open list.
        AppTestSupport.closeFinishing();
        bob.sendText(ME + 1, 1002, "Are you there?");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first message was shown in the open conversation and not notified, so this one is the first counted.
        AppTestSupport.waitFor("a notification", () -> shadowOf(nm).getAllNotifications().stream().anyMatch(
                n -> "Are you there?".equals(n.extras.getString(Notification.EXTRA_TEXT))));
    }

    @Test
    public void conversationListShowsLastMessageUnreadAndTimeOpensAndDeletes() throws Exception {
        long me = ME + 2;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 2);
        MessagingPeer ann = new MessagingPeer(AppTestSupport.server(), BOB + 3);
        MainActivity main = startAsUser(me);
        // Tab 2 is the one showing MessageConversationsFragment, whose list the rest of the test
        // reads.
        MainActivity.selectTab(2);
        bob.sendText(me, 2001, "First from Bob");
        Thread.sleep(1100); // a later second, so it is the newest
        bob.sendText(me, 2002, "Second from Bob");
        Thread.sleep(1100);
        ann.sendText(me, 2003, "Hello from Ann");
        ListView list = MessageConversationsFragment.conversationList;
        // Waits for both conversations, since three sends from two peers arrive in no guaranteed
        // order.
        waitRows(list, "+" + (BOB + 3), "Hello from Ann");
        waitRows(list, "+" + (BOB + 2), "Second from Bob");
        // newest first: name, last message, number, time, unread count
        String[] shown = rows(list).split("\n");
        // The newest conversation comes first. The peer at offset 3 sent once, so its row ends
        // with unread count 1.
        assertTrue(shown[0], shown[0].startsWith("+" + (BOB + 3) + " Hello from Ann") && shown[0].endsWith(" 1"));
        // The peer at offset 2 sent twice, so its row shows the second text and ends with unread
        // count 2.
        assertTrue(shown[1], shown[1].startsWith("+" + (BOB + 2) + " Second from Bob") && shown[1].endsWith(" 2"));
        // The time is one or two digits, a colon and two digits, possibly followed by non-digits
        // such as an AM/PM marker, then the unread count.
        assertTrue(shown[1], shown[1].matches(".* \\d{1,2}:\\d{2}\\D* 2"));

        // open Bob's conversation from its row: both messages show
        list.getAdapter().getView(1, null, list).performClick();
        MessagesActivity chat = AppTestSupport.startedActivity(main, MessagesActivity.class);
        waitShown("First from Bob");
        waitShown("Second from Bob");
        // delete its messages from the options menu
        MessagesActivity.optionDeleteMessagesLayout.performClick();
        clickDialogButton(MessagesActivity.textDelete);
        // rows returns an empty string when the adapter has no rows.
        assertEquals("", rows(MessagesActivity.messagesList));
        chat.finish();

        // delete Ann's conversation from its row's options
        MessageConversationsFragment.refreshConversations();
        ((android.widget.ExpandableListView) list).expandGroup(0);
        // The expanded child holds the row's option buttons, including delete.
        View options = ((android.widget.ExpandableListView) list).getExpandableListAdapter().getChildView(0, 0, true, null, list);
        options.findViewById(ViewIds.buttonDelete).performClick();
        AppTestSupport.idle();
        assertTrue(rows(list), !rows(list).contains("Ann"));
        ann.close();
    }

    @Test
    public void textSentWhileOfflineArrivesOnRegistration() throws Exception {
        long me = ME + 3;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 4);
        // Provisioned but not launched, so the number is offline when the peer sends.
        AppTestSupport.provision(me);
        assertTrue(bob.sendText(me, 3001, "Sent while you were away").startsWith("200"));
        // Exactly one message waits on the server for the offline number.
        assertEquals(1, AppTestSupport.state().queued(me).size());
        startAsUser(me);
        AppTestSupport.waitFor("stored on registration", () -> "0/0/Sent while you were away/0".equals(lastMessageRow("Direction=0")));
        // The server queue for the app's number empties once the app has taken the message.
        AppTestSupport.waitFor("taken off the server", () -> AppTestSupport.state().queued(me).isEmpty());
        // the delivery ack waits for Bob
        AppTestSupport.waitFor("the ack queued for Bob", () -> AppTestSupport.state().queued(BOB + 4).stream().anyMatch(q -> q.ack && q.messageId == 3001));
    }

    @Test
    public void pictureSentReceivedAndOpened() throws Exception {
        long me = ME + 5;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 5);
        MessagesActivity chat = openConversation(startAsUser(me), BOB + 5);
        bob.goOnline();
        // A 1280 by 960 source photo, which makes the thumbnail size check below meaningful.
        File photo = picture(chat, "photo.jpg", 1280, 960);

        // the gallery (a picker app on the device) returns the photo; it shows as the preview
        MessagesActivity.showMenuButton.performClick();
        // pickWith registers a picker, clicks the option and returns the file as that picker
        // would; the returned intent is the request the option made.
        Intent pick = pickWith(chat, ViewIds.buttonOptionGallery, Uri.fromFile(photo));
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The preview's tag holds the chosen file's path once the picture is loaded.
        AppTestSupport.waitFor("the preview", () -> photo.getPath().equals(MessagesActivity.sendPictureView.getTag()));
        tap(MessagesActivity.sendButtonLayout);

        // Bob gets a thumbnail of it, and the bubble says delivered
        MessagingPeer.Received r = bob.next(MessageType.Jpeg, 10);
        assertNotNull(r);
        android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(r.envelope.getData(), 7, r.envelope.getData().length - 7);
        assertNotNull(sent);
        // The 1280-pixel-wide photo arrives 640 wide, so it was scaled before sending.
        assertEquals(640, sent.getWidth());
        waitShown(StringResources.deliveredText);

        // Bob's picture arrives, shows and opens in a viewer
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, jpeg);
        bob.send(me, 5001, new ByteSegment(MessageType.Jpeg.getCode(), jpeg.toByteArray()));
        // Two bubbles: the picture sent above and the one just received.
        waitRowCount(2);
        View bubble = lastRow();
        View image = bubble.findViewById(ViewIds.imageButtonPicture);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        // The viewer is given a file of exactly the received JPEG's byte count.
        assertTrue(new File(view.getData().getPath()).length() == jpeg.size());
    }

    @Test
    public void videoSentReceivedAndOpened() throws Exception {
        long me = ME + 6;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 6);
        MessagesActivity chat = openConversation(startAsUser(me), BOB + 6);
        bob.goOnline();
        File clip = new File(chat.getCacheDir(), "clip.mp4");
        // These few bytes are enough: the preview comes from the metadata and frame registered
        // below for this path, not from decoding the file.
        java.nio.file.Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4});
        // the device decodes a frame of it for the preview
        String path = clip.getAbsolutePath();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame time is in microseconds: 1,000,000 is 1 second, the middle of the 2000 ms
        // duration given above.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(path, 1000000,
                android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888));

        MessagesActivity.showMenuButton.performClick();
        pickWith(chat, ViewIds.buttonOptionVideoGallery, Uri.fromFile(clip));
        AppTestSupport.waitFor("the preview", () -> clip.getPath().equals(MessagesActivity.sendVideoView.getTag()));
        tap(MessagesActivity.sendButtonLayout);
        MessagingPeer.Received r = bob.next(MessageType.Mp4, 10);
        assertNotNull(r);
        // The video reaches the peer byte for byte, unconverted.
        assertArrayEquals(java.nio.file.Files.readAllBytes(clip.toPath()), r.envelope.getSegment(MessageType.Mp4.getCode()).getData());
        waitShown(StringResources.deliveredText);

        bob.send(me, 6001, new ByteSegment(MessageType.Mp4.getCode(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 9, 9}));
        waitRowCount(2);
        lastRow().findViewById(ViewIds.imageButtonPicture).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        // The open action is wrapped, and the viewing intent is carried inside it as EXTRA_INTENT.
        Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", view.getType());
        // 10 is the byte length of the video the peer sent.
        assertEquals(10, new File(view.getData().getPath()).length());
    }

    @Test
    public void fileSentReceivedAndOpened() throws Exception {
        long me = ME + 7;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 7);
        MessagesActivity chat = openConversation(startAsUser(me), BOB + 7);
        bob.goOnline();
        File doc = new File(chat.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(doc.toPath(), "meeting at ten".getBytes());

        MessagesActivity.showMenuButton.performClick();
        pickWith(chat, ViewIds.buttonOptionSendFile, Uri.fromFile(doc));
        // The attachment label shows the picked file's name before sending.
        assertEquals("notes.txt", MessagesActivity.sendAttachmentView.getText().toString());
        tap(MessagesActivity.sendButtonLayout);
        MessagingPeer.Received r = bob.next(MessageType.Binary, 10);
        assertNotNull(r);
        // The file's content goes in the Binary segment and its name in a separate FileName
        // segment.
        assertEquals("meeting at ten", r.text(MessageType.Binary));
        assertEquals("notes.txt", r.text(MessageType.FileName));

        bob.send(me, 7001, new ByteSegment(MessageType.Binary.getCode(), "agenda".getBytes()),
                new ByteSegment(MessageType.FileName.getCode(), "agenda.txt".getBytes()));
        waitShown("agenda.txt");
        View row = lastRow();
        // The file opens from a click on its name text inside the bubble.
        findText(row, "agenda.txt").performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("agenda", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath())));
    }

    @Test
    public void locationSentReceivedAndOpenedInMaps() throws Exception {
        long me = ME + 8;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 8);
        MessagesActivity chat = openConversation(startAsUser(me), BOB + 8);
        bob.goOnline();
        android.location.LocationManager lm = (android.location.LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a last known fix so the location option has
        // coordinates without waiting.
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.125);
        here.setAccuracy(12);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);

        MessagesActivity.showMenuButton.performClick();
        chat.findViewById(ViewIds.buttonOptionLocation).performClick();
        MessagingPeer.Received r = bob.next(MessageType.GpsCoords, 10);
        assertNotNull(r);
        // Little-endian layout: latitude as a float, longitude as a float, then accuracy as an
        // int.
        java.nio.ByteBuffer gps = java.nio.ByteBuffer.wrap(r.envelope.getSegment(MessageType.GpsCoords.getCode()).getData()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals(51.5f, gps.getFloat(), 0.0001);
        assertEquals(-0.125f, gps.getFloat(), 0.0001);
        assertEquals(12, gps.getInt());
        waitShown(StringResources.deliveredText);
        // The sent location is stored as latitude;longitude;accuracy.
        assertEquals("51.5;-0.125;12", reference("Type=" + MessageType.GpsCoords.getCode()));

        byte[] text = "Meet here".getBytes();
        // A 16-byte head of latitude, longitude, accuracy and text length (4 bytes each), then the
        // text. For the 9-byte "Meet here" that totals 25 bytes.
        bob.send(me, 8001, new ByteSegment(MessageType.GpsCoords.getCode(), java.nio.ByteBuffer.allocate(16 + text.length)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).putFloat(48.85f).putFloat(2.35f).putInt(10).putInt(text.length).put(text).array()));
        waitRowCount(2);
        lastRow().findViewById(ViewIds.imageViewLocation).performClick();
        // The maps intent is started from the application, not from the conversation.
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("geo:48.85") && maps.getDataString().contains("2.35"));
    }

    @Test
    public void typingAndSeenBothWays() throws Exception {
        long me = ME + 9;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 9);
        MainActivity main = startAsUser(me);
        openConversation(main, BOB + 9);
        bob.goOnline();
        // opening the conversation tells Bob it is seen (0), typing tells him so (1)
        MessagingPeer.Received seen = bob.next(MessageType.TypingOrSeen, 10);
        assertNotNull(seen);
        assertEquals(0, seen.envelope.getSegment(MessageType.TypingOrSeen.getCode()).getData()[0]);
        // One typed character is enough to send the typing notice.
        MessagesActivity.messageInput.setText("H");
        MessagingPeer.Received typing = bob.next(MessageType.TypingOrSeen, 10);
        assertNotNull(typing);
        assertEquals(1, typing.envelope.getSegment(MessageType.TypingOrSeen.getCode()).getData()[0]);

        bob.send(me, 9001, new ByteSegment(MessageType.TypingOrSeen.getCode(), new byte[] {1}));
        // The peer typing shows as loadingText followed by " ...".
        AppTestSupport.waitFor("Bob typing", () -> MessagesActivity.typingView.getText().toString().equals(StringResources.loadingText + " ..."));
        bob.send(me, 9002, new ByteSegment(MessageType.TypingOrSeen.getCode(), new byte[] {0}));
        // The peer's seen notice replaces the typing text with a line beginning with
        // conversationDatePrefix.
        AppTestSupport.waitFor("Bob has seen it", () -> MessagesActivity.typingView.getText().toString().startsWith(StringResources.conversationDatePrefix));
        // Typing and seen notices never become message rows.
        assertEquals(null, lastMessageRow("1=1"));
    }

    @Test
    public void timedMessagesCarryTheirTimeAndDisappear() throws Exception {
        long me = ME + 10;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 10);
        openConversation(startAsUser(me), BOB + 10);
        bob.goOnline();
        MessagesActivity.showTimedMenuButton.performClick();
        assertEquals(View.VISIBLE, MessagesActivity.timedMessageMenu.getVisibility());
        MessagesActivity.timedButton1.performClick();
        // The first timed button chooses the 15-second option, as its label shows.
        assertEquals(MessagesActivity.text15Seconds, MessagesActivity.timedMessageLabel.getText().toString());
        MessagesActivity.messageInput.setText("Secret");
        tap(MessagesActivity.sendButtonLayout);
        MessagingPeer.Received r = bob.next(MessageType.Text, 10);
        assertNotNull(r);
        // The time to live travels as a little-endian int in its own segment.
        assertEquals(17, java.nio.ByteBuffer.wrap(r.envelope.getSegment(MessageType.TimeToLive.getCode()).getData())
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());

        bob.send(me, 10001, new ByteSegment(MessageType.Text.getCode(), "Burn after reading".getBytes()),
                new ByteSegment(MessageType.TimeToLive.getCode(), new byte[] {2, 0, 0, 0}));
        waitShown("Burn after reading");
        // Robolectric's CountDownTimer does not run down: once the time is up, the next refresh
        // (Bob's next message) leaves the expired message out and deletes it
        Thread.sleep(2100);
        bob.sendText(me, 10002, "Still there?");
        waitShown("Still there?");
        AppTestSupport.waitFor("it is gone", () -> !rows(MessagesActivity.messagesList).contains("Burn after reading"));
        assertEquals("0/0/Still there?/0", lastMessageRow("Direction=0"));
        // The two bubbles left are "Secret", whose own lifetime has not run out, and "Still
        // there?".
        assertEquals(2, MessagesActivity.messagesList.getAdapter().getCount());
    }

    @Test
    public void recallTakesAMessageBackBothWays() throws Exception {
        long me = ME + 11;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 11);
        openConversation(startAsUser(me), BOB + 11);
        bob.goOnline();
        MessagesActivity.messageInput.setText("Wrong chat");
        tap(MessagesActivity.sendButtonLayout);
        MessagingPeer.Received sent = bob.next(MessageType.Text, 10);
        assertNotNull(sent);
        waitShown("Wrong chat", StringResources.deliveredText);

        // long press on the bubble, then Recall message
        findText(lastRow(), "Wrong chat").performLongClick();
        clickDialogButton(RuntimeEnvironment.getApplication().getString(com.peltadex.android.horizoncalllibrary.StringResourceIds.Menu_Recall_Message));
        MessagingPeer.Received recall = bob.next(MessageType.RecallMessage, 10);
        assertNotNull(recall);
        // The recall carries the original's message ID as a little-endian long.
        assertEquals(sent.messageId, java.nio.ByteBuffer.wrap(recall.envelope.getSegment(MessageType.RecallMessage.getCode()).getData())
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).getLong());
        // The recalled message leaves this side's list too.
        AppTestSupport.waitFor("gone here", () -> MessagesActivity.messagesList.getAdapter().getCount() == 0);

        // Bob takes his message back
        bob.sendText(me, 11001, "Oops");
        waitShown("Oops");
        // The peer recalls its own message 11001 with the same 8-byte little-endian encoding.
        bob.send(me, 11002, new ByteSegment(MessageType.RecallMessage.getCode(),
                java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putLong(11001).array()));
        // Null means no rows at all: this side's text was recalled and the peer's "Oops" is gone
        // too.
        AppTestSupport.waitFor("Bob's message gone", () -> lastMessageRow("1=1") == null);
    }

    @Test
    public void screenshotNoticeBothWays() throws Exception {
        long me = ME + 12;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 12);
        MainActivity main = startAsUser(me);
        new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Screenshots").mkdirs();
        openConversation(main, BOB + 12);
        bob.goOnline();
        // the system reports the screenshot file being opened while the conversation shows
        MessagesActivity.storageObserver.onEvent(android.os.FileObserver.OPEN, "Screenshot_20240101.png");
        MessagingPeer.Received shot = bob.next(MessageType.Screenshot, 10);
        assertNotNull(shot);

        bob.send(me, 12001, new ByteSegment(MessageType.Screenshot.getCode(), new byte[] {0}));
        waitShown(StringResources.screenshotNotice);
    }

    @Test
    public void emailSentReceivedAndViewed() throws Exception {
        long me = ME + 13;
        MainActivity main = startAsUser(me);
        // An address instead of a number opens the conversation in e-mail mode, which shows the
        // subject field.
        MainActivity.openMessages(main, "ann@example.com", ActionType.MESSAGE, null, null);
        AppTestSupport.startedActivity(main, MessagesActivity.class);
        assertEquals(View.VISIBLE, MessagesActivity.subjectBorderLayout.getVisibility());
        MessagesActivity.subjectInput.setText("Lunch");
        MessagesActivity.messageInput.setText("Noon at the usual place");
        tap(MessagesActivity.sendButtonLayout);
        // The sent e-mail must match sender, recipient, subject and body all at once.
        AppTestSupport.waitFor("the e-mail sent", () -> AppTestSupport.state().emailOutbox().stream()
                .anyMatch(e -> e.from == me && e.to.equals("ann@example.com") && e.subject.equals("Lunch") && e.text.equals("Noon at the usual place")));
        waitShown("Noon at the usual place");

        // The server delivers a reply to the app's user as an incoming e-mail.
        AppTestSupport.state().receiveEmail(me, "ann@example.com", "Re: Lunch", "See you there");
        waitShown("Re: Lunch", "See you there");
        findText(lastRow(), "See you there").performClick();
        // The viewer is started from the conversation activity, reached through its static
        // instance.
        ViewEmailActivity email = AppTestSupport.startedActivity(MessagesActivity.instance, ViewEmailActivity.class);
        assertEquals("ann@example.com", ViewEmailActivity.titleView.getText().toString());
        assertEquals("Re: Lunch", ViewEmailActivity.subjectView.getText().toString());
        assertEquals("See you there", ViewEmailActivity.bodyView.getText().toString());
        ViewEmailActivity.backButton.performClick();
        // The back button finishes the viewer.
        assertTrue(email.isFinishing());
    }

    @Test
    public void smsFallbackForANumberNotOnTheApp() throws Exception {
        long me = ME + 14, phone = BOB + 90; // no app user has this number
        MainActivity main = startAsUser(me);
        // Credit for the paid SMS fallback.
        AppTestSupport.state().user(me).balance = 100;
        openConversation(main, phone);
        MessagesActivity.messageInput.setText("Call me back");
        tap(MessagesActivity.sendButtonLayout);
        // the node knows no such user: the app offers to send it as an SMS
        AppTestSupport.waitForDialog("+" + phone);
        clickDialogButton(RuntimeEnvironment.getApplication().getString(com.peltadex.android.horizoncalllibrary.StringResourceIds.Text_Send_SMS));
        AppTestSupport.waitFor("the SMS sent", () -> AppTestSupport.state().smsOutbox().stream()
                .anyMatch(m -> m.from == me && m.to == phone && m.text.equals("Call me back")));
        // One SMS costs 10 here: the balance goes from 100 to 90.
        assertEquals(90, AppTestSupport.state().user(me).balance);
        // String.valueOf turns a missing row into the text null, so the comparison cannot fail on
        // null. Direction 3 marks a sent SMS.
        AppTestSupport.waitFor("stored as a sent SMS", () -> String.valueOf(lastMessageRow("1=1")).equals("0/0/Call me back/3"));
        waitShown("Call me back");
    }

    @Test
    public void secureChatUsesTheKeyFromTheKeyServer() throws Exception {
        long me = ME + 15;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 15);
        // the account allows secure messaging (feature bit 20)
        openConversation(startAsUser(me, u -> u.features = 1L << 20), BOB + 15);
        bob.goOnline();
        // The secure button appears only because of the feature bit set on the account above.
        assertEquals(View.VISIBLE, MessagesActivity.secureButton.getVisibility());
        MessagesActivity.secureButton.performClick();
        // The conversation is keyed as "00" followed by the peer's number.
        AppTestSupport.waitFor("the key fetched", () -> Session.isConversationPrivate("00" + (BOB + 15)));
        // The peer's chat key, as UTF-8 bytes, is the AES key both sides use.
        byte[] key = bob.chatKey(me).getBytes("UTF-8");

        MessagesActivity.messageInput.setText("For your eyes only");
        tap(MessagesActivity.sendButtonLayout);
        // the first is the seen notice sent once the key came
        MessageEnvelope inner = null;
        // Reads Encrypted messages until one decrypts to an envelope holding a Text segment, which
        // skips the seen notice sent first. Every pass must get a message, or the test fails.
        for (MessagingPeer.Received r; inner == null || inner.getSegment(MessageType.Text.getCode()) == null;) {
            assertNotNull(r = bob.next(MessageType.Encrypted, 10));
            inner = new MessageEnvelope("", EncryptionKeyRequester.decryptAes(r.envelope.getSegment(MessageType.Encrypted.getCode()).getData(), key), false);
        }
        assertEquals("For your eyes only", new String(inner.getSegment(MessageType.Text.getCode()).getData(), "UTF-8"));

        // The reply is a plain envelope with a Text segment, then AES-encrypted with the same key
        // and sent inside an Encrypted segment.
        byte[] reply = new MessageEnvelope("", java.util.Arrays.asList(new ByteSegment(MessageType.Text.getCode(), "Burn it".getBytes())), false).getData();
        bob.send(me, 15001, new ByteSegment(MessageType.Encrypted.getCode(), EncryptionKeyRequester.encryptAes(reply, key)));
        waitShown("Burn it");
    }

    @Test
    public void groupChatFansOutToTheMembers() throws Exception {
        long me = ME + 16;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 16);
        MessagingPeer ann = new MessagingPeer(AppTestSupport.server(), BOB + 17);
        MainActivity main = startAsUser(me);
        MainActivity.selectTab(2);
        bob.goOnline();
        ann.goOnline();
        // The group is owned by the peer at offset 16, with the app's user and the peer at offset
        // 17 as members.
        stubs.server.ServerState.Group g = AppTestSupport.state().addGroup(BOB + 16, "Hikers", me, BOB + 17);
        // Bob's app tells the group it was made (a GroupDetails event, as GroupCreationRecord sends it)
        String perms = (BOB + 16) + "=511," + me + "=127," + (BOB + 17) + "=127";
        // Sent to the group ID. The details read id;name;0;permissions, and the From segment names
        // the group's creator.
        bob.send(g.id, 16001, new ByteSegment(MessageType.GroupDetails.getCode(), (g.id + ";Hikers;0;" + perms).getBytes()),
                new ByteSegment(MessageType.From.getCode(), String.valueOf(BOB + 16).getBytes()));
        // The new group's row shows who created it and is keyed "00" plus the group ID.
        waitRows(MessageConversationsFragment.conversationList, (BOB + 16) + " created the group", "00" + g.id);

        // A group conversation is opened by "00" plus its ID, like a secure conversation key.
        MainActivity.openMessages(main, "00" + g.id, ActionType.MESSAGE, null, null);
        AppTestSupport.startedActivity(main, MessagesActivity.class);
        assertEquals("Hikers", MessagesActivity.contactNameView.getText().toString());
        MessagesActivity.messageInput.setText("Saturday at nine?");
        tap(MessagesActivity.sendButtonLayout);
        // Both members get the text along with the group's ID and name in a GroupDetails segment.
        for (MessagingPeer member : new MessagingPeer[] {bob, ann}) {
            MessagingPeer.Received r = member.next(MessageType.Text, 10);
            assertNotNull(r);
            assertEquals("Saturday at nine?", r.text(MessageType.Text));
            assertEquals(g.id + ";Hikers", r.text(MessageType.GroupDetails));
        }

        bob.send(g.id, 16002, new ByteSegment(MessageType.Text.getCode(), "I'm in".getBytes()),
                new ByteSegment(MessageType.GroupDetails.getCode(), (g.id + ";Hikers").getBytes()));
        waitShown("I'm in");
        // The other member also receives the peer's group message.
        assertNotNull(ann.next(MessageType.Text, 10));
        ann.close();
    }

    @Test
    public void quickMessageAndSharingIntoTheAppThroughTheContactChoosers() throws Exception {
        long me = ME + 17;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 18);
        // Contacts are installed before the app starts, so the app can check this number against
        // the server.
        com.peltadex.android.horizoncalllibrary.TestContacts.install();
        com.peltadex.android.horizoncalllibrary.TestContacts.add("Bob", "+" + (BOB + 18));
        MainActivity main = startAsUser(me);
        AppTestSupport.waitFor("Bob found on the app", () -> Session.isAppUser(String.valueOf(BOB + 18)));
        bob.goOnline();

        // another app shares a text: the quick message screen opens with it
        main.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this"));
        QuickMessageActivity quick = AppTestSupport.awaitActivity(main, QuickMessageActivity.class);
        assertEquals("Look at this", quick.messageInput.getText().toString());
        quick.findViewById(ViewIds.buttonSendQuickMessage).performClick();
        QuickContactChooserActivity chooser = AppTestSupport.awaitActivity(quick, QuickContactChooserActivity.class);
        // The full contact list opens from the chooser's more-contacts entry.
        chooser.findViewById(ViewIds.linearLayoutMoreContacts).performClick();
        QuickAllContactsChooserActivity all = AppTestSupport.awaitActivity(chooser, QuickAllContactsChooserActivity.class);
        ListView contacts = all.findViewById(ViewIds.listViewAllQuickContacts);
        waitRows(contacts, "Bob");
        contacts.getAdapter().getView(0, null, contacts).findViewById(ViewIds.linearLayoutContact).performClick();
        MessagingPeer.Received text = bob.next(MessageType.Text, 10);
        assertNotNull(text);
        assertEquals("Look at this", text.text(MessageType.Text));

        // a shared picture goes to the contact picked among the recent ones
        File photo = picture(main, "shared.jpg", 800, 600);
        // A picture share skips the message screen and goes straight to the recent-contacts
        // chooser.
        main.onNewIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        QuickContactChooserActivity recent = AppTestSupport.awaitActivity(main, QuickContactChooserActivity.class);
        // The peer is the first recent contact because the app has just messaged that peer.
        assertEquals("Bob", ((TextView) recent.findViewById(ViewIds.textViewRecentName1)).getText().toString());
        recent.findViewById(ViewIds.linearLayoutRecent1).performClick();
        MessagingPeer.Received image = bob.next(MessageType.Jpeg, 10);
        assertNotNull(image);

        // a shared text with a subject keeps the subject, in brackets before the text
        main.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Trip").putExtra(Intent.EXTRA_TEXT, "Look at this"));
        // The subject is placed in brackets before the text: "Trip" plus "Look at this" gives
        // "(Trip) Look at this".
        assertEquals("(Trip) Look at this", AppTestSupport.awaitActivity(main, QuickMessageActivity.class).messageInput.getText().toString());
    }

    @Test
    public void aSendWithoutNetworkIsMarkedFailedAndSentAgainFromItsBubble() throws Exception {
        long me = ME + 18;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 19);
        MainActivity main = startAsUser(me);
        openConversation(main, BOB + 19);
        bob.goOnline();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, sending fails before anything reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        MessagesActivity.messageInput.setText("Anyone?");
        tap(MessagesActivity.sendButtonLayout);
        AppTestSupport.waitForDialog(StringResources.noNetworkError);
        clickDialogButton(RuntimeEnvironment.getApplication().getString(com.peltadex.android.horizoncalllibrary.StringResourceIds.Text_OK));
        // Status 4 marks a failed outgoing text with no acks.
        assertEquals("4/0/Anyone?/1", lastMessageRow("1=1"));
        waitShown("Anyone?");
        View retry = lastRow().findViewById(ViewIds.linearLayoutSendMessage);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(AppTestSupport.state().queued(BOB + 19).isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The retry control in the bubble sends the stored message again once the network is back.
        retry.performClick();
        MessagingPeer.Received r = bob.next(MessageType.Text, 10);
        assertNotNull(r);
        assertEquals("Anyone?", r.text(MessageType.Text));
        waitShown("Anyone?", StringResources.deliveredText);
    }

    @Test
    public void voiceNoteRecordedSentReceivedAndPlayed() throws Exception {
        long me = ME + 19;
        // VoicemailJobsTest's microphone input is fed before recording starts.
        VoicemailJobsTest.feedMic();
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 20);
        MessagesActivity chat = openConversation(startAsUser(me), BOB + 20);
        bob.goOnline();
        // a long press on the voice note button records for this conversation
        chat.findViewById(ViewIds.buttonOptionVoicemail).performLongClick();
        QuickVoicemailActivity recorder = AppTestSupport.awaitActivity(chat, QuickVoicemailActivity.class);
        // Lets the recorder screen settle before recording.
        AppTestSupport.idleFor(1000);
        VoicemailJobsTest.recordFor(1.6);
        recorder.findViewById(ViewIds.buttonSendVoicemail).performClick();
        MessagingPeer.Received note = bob.next(MessageType.VoiceMail, 10);
        assertNotNull(note);
        // Playback below needs 2 * 12000 bytes because it collects 16-bit samples, two bytes each,
        // so this minimum matches 12000 samples.
        assertTrue(VoicemailJobsTest.decodeVoicemail(note.envelope.getSegment(MessageType.VoiceMail.getCode()).getData()).length >= 12000);
        // A 0/1/ prefix means sent and acknowledged once.
        AppTestSupport.waitFor("stored as sent here", () -> String.valueOf(lastMessageRow("Type=" + MessageType.VoiceMail.getCode())).startsWith("0/1/"));
        // the note's length goes with it and shows on its bubble
        int seconds = java.nio.ByteBuffer.wrap(note.envelope.getSegment(MessageType.Duration.getCode()).getData()).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        assertTrue(seconds > 0);
        // The bubble shows the length as 00:SS; for example, 1 second shows as 00:01.
        waitShown(String.format("00:%02d", seconds));

        byte[] speex = note.envelope.getSegment(MessageType.VoiceMail.getCode()).getData();
        // The peer sends back the same Speex bytes as its own note, with a duration of 2.
        bob.send(me, 20001, new ByteSegment(MessageType.VoiceMail.getCode(), speex),
                new ByteSegment(MessageType.Duration.getCode(), new byte[] {2, 0, 0, 0}));
        AppTestSupport.waitFor("Bob's voice note", () -> lastMessageRow("Direction=0 AND Type=" + MessageType.VoiceMail.getCode()) != null);
        waitRowCount(2);
        View play = lastRow().findViewById(ViewIds.linearLayoutPlayMessage);
        assertEquals(View.VISIBLE, play.getVisibility());
        // the loudspeaker: what the note plays (16-bit samples)
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects everything written to audio tracks. Both this writer and the poll below lock
        // played, since the writes may come from another thread.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            play.performClick();
            AppTestSupport.waitFor("the note played", () -> {
                synchronized (played) {
                    return played.size() >= 2 * 12000;
                }
            });
        } finally {
            // Removed in finally so the listener does not outlive this test, even when the wait
            // fails.
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void stickerSentFromTheMenuAndReceivedFromTheStore() throws Exception {
        long me = ME + 20;
        bob = new MessagingPeer(AppTestSupport.server(), BOB + 21);
        stubs.server.ServerState.StickerSet cats = AppTestSupport.state().addStickerSet("Cats", "animals", 3, 0);
        openConversation(startAsUser(me), BOB + 21);
        bob.goOnline();
        // the sticker menu holds the app's own set; a tap sends one
        MessagesActivity.showStickersButton.performClick();
        assertEquals(View.VISIBLE, MessagesActivity.stickersMenuLayout.getVisibility());
        android.widget.GridView grid = MessagesActivity.stickersGrid;
        assertTrue(grid.getAdapter().getCount() > 0);
        // The first sticker of the app's own set.
        grid.getAdapter().getView(0, null, grid).performClick();
        MessagingPeer.Received r = bob.next(MessageType.Sticker, 10);
        assertNotNull(r);
        assertEquals("000000001", r.text(MessageType.Sticker));
        assertEquals(RuntimeEnvironment.getApplication().getString(com.peltadex.android.horizoncalllibrary.StringResourceIds.Text_Default_Sticker_1),
                r.text(MessageType.Text));
        AppTestSupport.waitFor("shown as sent", () -> String.valueOf(lastMessageRow("Type=" + MessageType.Sticker.getCode())).startsWith("0/1/"));

        // Bob's sticker is from a store set this device does not have: its picture is fetched
        bob.send(me, 21001, new ByteSegment(MessageType.Sticker.getCode(), (cats.id + "001").getBytes()),
                new ByteSegment(MessageType.Text.getCode(), "Cat".getBytes()));
        waitRowCount(2);
        lastRow();
        // Where the fetched sticker picture is stored; the file growing past zero bytes shows it
        // was downloaded.
        String path = com.peltadex.android.horizoncalllibrary.support.Constants.getStickerPath(cats.id, "001");
        AppTestSupport.waitFor("the sticker fetched", () -> new File(path).length() > 0);
        AppTestSupport.waitFor("the sticker shown", () -> lastRow().findViewById(ViewIds.imageButtonPicture).getVisibility() == View.VISIBLE);
    }

    /** The call button of a conversation with a national number dials that number, leading zero included. */
    @Test
    public void theCallButtonDialsANationalNumberAsWritten() {
        MainActivity main = startAsUser(ME + 22);
        // A national number with a leading zero, not an international one.
        MainActivity.openMessages(main, "07700450099", ActionType.MESSAGE, null, null);
        MessagesActivity chat = AppTestSupport.startedActivity(main, MessagesActivity.class);
        MessagesActivity.callButton.performClick();
        assertEquals("07700450099", CreditGatesTest.started(chat, CallActivity.class).getStringExtra("PhoneNumber"));
    }

    /** A picture file of the given size. */
    static File picture(android.content.Context c, String name, int w, int h) throws Exception {
        // Written to the cache directory. The format is PNG when the name ends in .png, otherwise
        // JPEG at quality 90.
        File f = new File(c.getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(name.endsWith(".png") ? android.graphics.Bitmap.CompressFormat.PNG : android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Clicks the option that asks another app for content (a picker the device has), and returns
     * the file as that app does; gives the intent the option started.
     */
    static Intent pickWith(MessagesActivity chat, int option, Uri result) {
        Intent any = new Intent();
        // A resolvable picker app, so the option finds an activity to start.
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.example.picker";
        picker.activityInfo.name = "Picker";
        // Registers the picker for each of the 4 actions with each of the 5 types, both with and
        // without CATEGORY_OPENABLE, which makes 40 registrations, so whichever of these intents
        // the option builds resolves.
        for (String action : new String[] {Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, android.provider.MediaStore.ACTION_IMAGE_CAPTURE,
                android.provider.MediaStore.ACTION_VIDEO_CAPTURE}) {
            for (String type : new String[] {null, "image/*", "video/*", "*/*", "file/*"}) {
                Intent i = new Intent(action);
                if (type != null) {
                    i.setType(type);
                }
                shadowOf(chat.getPackageManager()).addResolveInfoForIntent(i, picker);
                shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(i).addCategory(Intent.CATEGORY_OPENABLE), picker);
            }
        }
        chat.findViewById(option).performClick();
        AppTestSupport.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        // If the option wrapped its request in a chooser, the real request is read from
        // EXTRA_INTENT.
        Intent asked = Intent.ACTION_CHOOSER.equals(started.intent.getAction()) ? (Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT) : started.intent;
        // Delivers the result to the activity for the intent it started, carrying the file's URI
        // as data.
        shadowOf(chat).receiveResult(started.intent, android.app.Activity.RESULT_OK, new Intent().setData(result));
        AppTestSupport.idle();
        return asked;
    }

    static void waitRowCount(int n) {
        // Also waits out a list that has no adapter yet.
        AppTestSupport.waitFor(n + " bubbles", () -> MessagesActivity.messagesList.getAdapter() != null
                && MessagesActivity.messagesList.getAdapter().getCount() == n);
    }

    /** The newest bubble of the open conversation. */
    static View lastRow() {
        android.widget.Adapter a = MessagesActivity.messagesList.getAdapter();
        // Builds a fresh view of the last row. Callers wait for at least one row first, since the
        // index count - 1 needs one.
        return a.getView(a.getCount() - 1, null, MessagesActivity.messagesList);
    }

    /**
     * Clicks the first visible text equal to label in any dialog still showing. If none is found,
     * the error lists each dialog's texts, or "(closed)".
     */
    static void clickDialogButton(String label) {
        StringBuilder seen = new StringBuilder();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            View b = d.isShowing() ? findText(d.getWindow().getDecorView(), label) : null;
            if (b != null) {
                b.performClick();
                AppTestSupport.idle();
                return;
            }
            seen.append(d.isShowing() ? texts(d.getWindow().getDecorView()) : "(closed)").append(" | ");
        }
        throw new AssertionError("no button " + label + " in " + seen);
    }

    /**
     * A depth-first search for a view whose whole text equals the given one. Invisible or gone
     * views are skipped along with everything below them.
     */
    static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every text must appear in the same row, not spread across rows; on timeout, the error adds
     * the rows shown.
     */
    static void waitRows(android.widget.AdapterView<?> list, String... texts) {
        try {
            AppTestSupport.waitFor(String.join(" ", texts), () -> rows(list).lines()
                    .anyMatch(row -> java.util.Arrays.stream(texts).allMatch(row::contains)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown:\n" + rows(list));
        }
    }

    /** Waits until a row of the open conversation shows the text. */
    static void waitShown(String... texts) {
        try {
            AppTestSupport.waitFor(String.join(" ", texts), () -> rows(MessagesActivity.messagesList).lines()
                    .anyMatch(row -> java.util.Arrays.stream(texts).allMatch(row::contains)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown:\n" + rows(MessagesActivity.messagesList));
        }
    }

    /** What the conversation's list shows: each row's texts joined by spaces, rows by newlines. */
    static String rows(android.widget.AdapterView<?> list) {
        // An adapter that is missing gives an empty string, the same as one with no rows.
        StringBuilder sb = new StringBuilder();
        android.widget.Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            sb.append(texts(a.getView(i, null, list)).trim()).append('\n');
        }
        return sb.toString();
    }

    /**
     * A non-empty TextView yields its text plus a space. An empty one, or any view that is not
     * visible, yields nothing. Groups concatenate their children in order, so a row with a name
     * and a time reads "name time ".
     */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t.length() == 0 ? "" : t + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
