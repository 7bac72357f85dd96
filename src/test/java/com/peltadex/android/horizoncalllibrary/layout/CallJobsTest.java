/*
 * Runs the app's call flows end to end under Robolectric against the test server. Each test
 * provisions its own user, launches MainActivity, and uses a CallPeer as the far end to ring,
 * answer, talk, hold and hang up. setUp feeds the shadow microphone a real-time 440 Hz tone, so
 * the audio the peer hears and the PCM recordings the app writes can be checked for a tone with a
 * Goertzel filter. Helpers dial through the dialpad views, wait on CallActivity's static
 * callManager and callTimer, and read outcomes from the recents list and the Recent_Calls table.
 * tearDown stops any call task still running before AppTestSupport.finish.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.support.CallType;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ServerState;

/** The call jobs, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /** Each test is a user of its own (ME + n) calling or called by a second user (PEER + n). */
    static final long ME = 447700300000L, PEER = 447700300500L;
    /**
     * This is the tone the app's microphone makes. CallPeer.TONE_HZ is the tone the peer sends, so
     * each direction is checked against its own tone.
     */
    static final int TONE_HZ = 440;

    @Before
    public void setUp() {
        // Reset comes first; the ringtone media and the microphone source are registered after it.
        AppTestSupport.reset();
        knowTheRingtones();
        // The microphone: a 440 Hz tone at 8000 samples a second in real time, as the real one paces the call
        // (a read waits until its samples are due).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // n counts the samples made so far. start is the nanoTime at which sample 0 was due,
            // where 125000 ns is one sample at 8000 Hz.
            long n, start;

            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                long now = System.nanoTime();
                // On the first read, or once reads fall more than a second (8000 samples) behind,
                // start moves so the next sample is due now. Without this, a stalled reader would
                // get a burst of samples with no wait.
                if (start == 0 || now - start > (n + 8000) * 125000) {
                    start = now - n * 125000;
                }
                // A read is due when its last sample is, size/2 samples past n. For example, 320
                // bytes at n = 0 is 160 samples, due 20 ms after start.
                long due = start + (n + size / 2) * 125000;
                try {
                    // Sleeps until that time, never for a negative time. An interrupt cuts the
                    // wait short but keeps the thread's interrupt flag.
                    Thread.sleep(Math.max(0, (due - now) / 1000000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Writes two bytes per sample, low byte first. n keeps counting across reads, so
                // the sine carries on without a jump. An odd last byte is left untouched.
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    // The amplitude is 8000, well under the 32767 a 16-bit sample allows, so
                    // nothing clips.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * TONE_HZ * n / 8000.0));
                    data[off + i] = (byte) s;
                    data[off + i + 1] = (byte) (s >> 8);
                }
                // Reports the full size as read on every call.
                return size;
            }
        });
    }

    /** The ringtone and the ringback (raw resources the app plays by URI) as media the player knows. */
    static void knowTheRingtones() {
        String pkg = RuntimeEnvironment.getApplication().getString(StringResourceIds.package_name);
        for (String raw : new String[] {"ringing1", "calling"}) {
            // MediaInfo(3000, 0) declares 3 s of media with no preparation delay, so
            // ShadowMediaPlayer can prepare and play these URIs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse("android.resource://" + pkg + "/raw/" + raw)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    @After
    public void tearDown() {
        // callManager is static and outlives a test. A task that is not yet FINISHED is ended and
        // waited for, so it can't run into the next test.
        if (CallActivity.callManager != null && CallActivity.callManager.getStatus() != AsyncTask.Status.FINISHED) {
            CallActivity.callManager.EndCall(false);
            AppTestSupport.waitFor("the call task to stop", () -> CallActivity.callManager.getStatus() == AsyncTask.Status.FINISHED);
        }
        AppTestSupport.finish();
    }

    /** Starts the app as a registered user with the given feature bits, on line with the node. */
    static MainActivity startApp(long phone, long features) {
        // The feature bits are set before the launch, so the app's registration picks them up.
        ServerState.User u = AppTestSupport.provision(phone);
        u.features = features;
        MainActivity main = AppTestSupport.launchMain().get();
        // Calls and incoming rings need the app logged on to the node, so this waits for it.
        AppTestSupport.waitFor("logon to the node", () -> AppTestSupport.server().isOnline(phone));
        return main;
    }

    /**
     * Types the number on the dialpad tab (0 held for '+') and presses call; returns the call screen once the
     * number (without its '+') reached the stand-in.
     */
    static CallActivity dial(MainActivity main, String number) {
        // The current user is found through the UserExt setting, so the app must already be
        // registered.
        ServerState.User me = AppTestSupport.state().user(SettingsStore.getLong(Setting.UserExt));
        // Zeroed so that the wait below sees this call's number and not an earlier one.
        me.lastRouteNumber = 0;
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        for (char c : number.toCharArray()) {
            if (c == '+') {
                // A long press on 0 types '+'.
                main.findViewById(ViewIds.button0).performLongClick();
            } else {
                // Digits map to their key views through KEYS[c - '0']. Only '+' and 0 to 9 are
                // handled.
                main.findViewById(KEYS[c - '0']).performClick();
            }
        }
        main.findViewById(ViewIds.tabDialpadCall).performClick();
        CallActivity call = AppTestSupport.awaitActivity(main, CallActivity.class);
        AppTestSupport.waitFor("the call at the stand-in", () -> me.lastRouteNumber != 0);
        // The server gets the number without its '+': "+8000" arrives as 8000.
        assertEquals(Long.parseLong(number.substring(1)), me.lastRouteNumber);
        return call;
    }

    /**
     * Indexed by digit: KEYS[5] is button5.
     */
    static final int[] KEYS = {ViewIds.button0, ViewIds.button1, ViewIds.button2, ViewIds.button3, ViewIds.button4,
            ViewIds.button5, ViewIds.button6, ViewIds.button7, ViewIds.button8, ViewIds.button9};

    /** Waits until the call task is over and the call screen closed (onPause ... onDestroy run). */
    static void waitCallEnded(CallActivity call) {
        // Both conditions are needed, since the screen can be finishing while the task still runs.
        // closeFinishing then takes the screen through the rest of its lifecycle.
        AppTestSupport.waitFor("the call to end", () -> call.isFinishing() && CallActivity.callManager.getStatus() == AsyncTask.Status.FINISHED);
        AppTestSupport.closeFinishing();
    }

    static void waitConnected() {
        // Connected means the timer view exists and is visible and Session.isAdvertMode() holds.
        // Later tests also read that flag as a sign the call is still up.
        AppTestSupport.waitFor("the call to connect", () -> CallActivity.callTimer != null
                && CallActivity.callTimer.getVisibility() == View.VISIBLE && Session.isAdvertMode());
    }

    /** The PCM file of the call recording (record_player.pcm: what was played, record_mic.pcm: the microphone). */
    static File recording(String name) {
        // Each recording has its own folder, and the most recently modified one is taken as the
        // current call's.
        File newest = null;
        File[] dirs = new File(Constants.recordingsFolder).listFiles();
        // listFiles gives null when the folder doesn't exist, and that case is treated as empty.
        for (File d : dirs == null ? new File[0] : dirs) {
            if (newest == null || d.lastModified() > newest.lastModified()) {
                newest = d;
            }
        }
        // With no folder, a File named "none" is returned. read() gives it an empty array, so
        // waits on its length just keep waiting.
        return newest == null ? new File("none") : new File(newest, name);
    }

    static byte[] read(File f) {
        try {
            // A file that doesn't exist reads as empty, so a recording not yet started has length
            // 0.
            return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The share (0..1) of the signal's power at the frequency, over the 16-bit PCM from byte `from` on. */
    static double toneShare(byte[] pcm, int from, double hz) {
        // n is the number of whole 16-bit samples after from. An odd trailing byte is ignored.
        int n = (pcm.length - from) / 2;
        // A Goertzel filter at an 8000 Hz sample rate: coeff is 2cos(2πf/8000), s1 and s2 are the
        // last two filter states, and energy sums the squared samples.
        double coeff = 2 * Math.cos(2 * Math.PI * hz / 8000), s1 = 0, s2 = 0, energy = 0;
        for (int i = 0; i < n; i++) {
            // Rebuilds the signed little-endian sample: the low byte is masked to unsigned and the
            // high byte is shifted with its sign.
            double x = (short) ((pcm[from + 2 * i] & 0xFF) | (pcm[from + 2 * i + 1] << 8));
            double s0 = x + coeff * s1 - s2;
            s2 = s1;
            s1 = s0;
            energy += x * x;
        }
        // power is the squared magnitude at hz. For a pure sine of amplitude A at hz over n
        // samples, power is about n²A²/4 and energy about nA²/2, so 2·power/(n·energy) comes to
        // about 1. Silence gives 0 instead of a division by zero.
        double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
        return energy == 0 ? 0 : 2 * power / (n * energy);
    }

    /**
     * What was heard after the first 0.4 s is the tone: most 20 ms frames carry sound (a late packet
     * on a busy test machine may leave a gap), and those frames are the tone.
     */
    static void assertHeard(byte[] pcm, int hz) {
        int frames = 0, voiced = 0;
        double shares = 0;
        // Skips the first 6400 bytes (3200 samples, 0.4 s) and walks 320-byte frames (160 samples,
        // 20 ms). A partial last frame is left out.
        for (int from = 6400; from + 320 <= pcm.length; from += 320, frames++) {
            byte[] frame = Arrays.copyOfRange(pcm, from, from + 320);
            // A frame counts as sound when its RMS is above 500. The tone's amplitude of 8000
            // gives an RMS of about 5657.
            if (rms(frame, 0) > 500) {
                voiced++;
                shares += toneShare(frame, 0, hz);
            }
        }
        // More than half the frames must carry sound: 30 of 60 fails and 31 passes.
        assertTrue(voiced + " of " + frames + " frames carry sound", voiced * 2 > frames);
        // The voiced frames' mean tone share must be above 0.9. With no voiced frame, the
        // assertion above has already failed.
        assertTrue("share of " + hz + " Hz: " + shares / voiced, shares / voiced > 0.9);
    }

    static double rms(byte[] pcm, int from) {
        double sum = 0;
        int n = (pcm.length - from) / 2;
        for (int i = 0; i < n; i++) {
            double x = (short) ((pcm[from + 2 * i] & 0xFF) | (pcm[from + 2 * i + 1] << 8));
            sum += x * x;
        }
        // Returns 0 when there is not even one whole sample.
        return n == 0 ? 0 : Math.sqrt(sum / n);
    }

    static void sleep(long ms) {
        // Waits by wall-clock time through AppTestSupport.waitFor, with a limit 5 s longer than
        // ms. end is fixed when the supplier is built, so the wait lasts ms from this call.
        AppTestSupport.waitFor("time to pass", ms + 5000, new BooleanSupplier() {
            final long end = System.currentTimeMillis() + ms;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    @Test
    public void dialAUserItRingsAnswersTalkAndTheAppHangsUp() throws Exception {
        MainActivity main = startApp(ME + 1, 1 << 13);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 1)) {
            peer.goOnline();
            CallActivity call = dial(main, "+" + peer.ext);
            // The peer's first signal must be INCOMING within 10 s.
            assertEquals(Integer.valueOf(CallPeer.INCOMING), peer.nextSignal(10));
            TextView status = call.findViewById(ViewIds.textViewStatus);
            AppTestSupport.waitFor("the ringing status", () -> status.getText().toString().equals("Ringing..."));
            peer.answer();
            waitConnected();
            // Recording starts once connected. Both waits need more than 16000 bytes, one second
            // of 8000 Hz 16-bit audio.
            call.findViewById(ViewIds.buttonRecord).performClick();
            AppTestSupport.waitFor("voice both ways", () -> read(recording("record_player.pcm")).length > 16000 && peer.heard().length > 16000);
            // What the app played must be the peer's tone, and what the peer heard must be the
            // app's microphone tone.
            assertHeard(read(recording("record_player.pcm")), CallPeer.TONE_HZ);
            assertHeard(peer.heard(), TONE_HZ);
            // The extra second makes the call last at least 1 s, which the duration pattern below
            // needs (00:00:01 to 00:00:09).
            sleep(1000);
            call.findViewById(ViewIds.endCallButton).performClick();
            // Code 255 reaches the peer when the app hangs up.
            AppTestSupport.waitFor("the peer to get the hang-up", () -> peer.controls.contains(255));
            waitCallEnded(call);
            // Group 0 is the newest recents entry, read as "+number HH:MM:SS".
            String recent = recentCall(main, 0);
            assertTrue(recent, recent.matches("\\+" + peer.ext + " 00:00:0[1-9]"));
        }
    }

    @Test
    public void receiveACallAnswerTalkAndTheCallerHangsUp() throws Exception {
        MainActivity main = startApp(ME + 2, 1 << 13);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 2)) {
            // peer.dial answers 2 when the app takes the call; a test below gets 14 while the app
            // is already in a call.
            assertEquals(2, peer.dial(ME + 2));
            RingingActivity ringing = AppTestSupport.awaitActivity(main, RingingActivity.class);
            assertEquals(Integer.valueOf(CallPeer.RINGING), peer.nextSignal(5));
            // The ringtone plays until accept, which releases the static mediaPlayer and sets it
            // to null.
            assertTrue(RingingActivity.mediaPlayer.isPlaying());
            ringing.findViewById(ViewIds.buttonAccept).performClick();
            assertEquals(null, RingingActivity.mediaPlayer);
            CallActivity call = AppTestSupport.awaitActivity(ringing, CallActivity.class);
            waitConnected();
            // The peer gets ANSWER once the app has connected.
            assertEquals(Integer.valueOf(CallPeer.ANSWER), peer.nextSignal(5));
            call.findViewById(ViewIds.buttonRecord).performClick();
            AppTestSupport.waitFor("voice both ways", () -> read(recording("record_player.pcm")).length > 16000 && peer.heard().length > 16000);
            assertHeard(read(recording("record_player.pcm")), CallPeer.TONE_HZ);
            assertHeard(peer.heard(), TONE_HZ);
            sleep(1000);
            peer.hangUp();
            waitCallEnded(call);
            // The answered call is logged in Recent_Calls as ANSWERED.
            assertEquals(CallType.ANSWERED.getValue(), lastCallType());
            String recent = recentCall(main, 0);
            assertTrue(recent, recent.matches("\\+" + peer.ext + " 00:00:0[1-9]"));
        }
    }

    @Test
    public void rejectAnIncomingCallTheCallerHearsBusy() throws Exception {
        MainActivity main = startApp(ME + 3, 0);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 3)) {
            assertEquals(2, peer.dial(ME + 3));
            RingingActivity ringing = AppTestSupport.awaitActivity(main, RingingActivity.class);
            assertEquals(Integer.valueOf(CallPeer.RINGING), peer.nextSignal(5));
            // Reject closes the ringing screen at once. The peer then gets BUSY, and the call is
            // logged as MISSED.
            ringing.findViewById(ViewIds.buttonReject).performClick();
            assertTrue(ringing.isFinishing());
            assertEquals(Integer.valueOf(CallPeer.BUSY), peer.nextSignal(5));
            assertEquals(CallType.MISSED.getValue(), lastCallType());
            assertTrue(recentCall(main, 0).startsWith("+" + peer.ext + " "));
        }
    }

    @Test
    public void theCallerCancelsWhileItRingsAMissedCallIsNotified() throws Exception {
        MainActivity main = startApp(ME + 4, 0);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 4)) {
            assertEquals(2, peer.dial(ME + 4));
            RingingActivity ringing = AppTestSupport.awaitActivity(main, RingingActivity.class);
            assertEquals(Integer.valueOf(CallPeer.RINGING), peer.nextSignal(5));
            // The caller's cancel closes the ringing screen and leaves a notification whose text
            // contains missedCallText.
            peer.cancel();
            AppTestSupport.waitFor("the ringing screen to close", ringing::isFinishing);
            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean notified = false;
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
                // Notifications without text are skipped, and any single match is enough.
                notified |= text != null && text.toString().contains(StringResources.missedCallText);
            }
            assertTrue(notified);
            assertEquals(CallType.MISSED.getValue(), lastCallType());
            assertTrue(recentCall(main, 0).startsWith("+" + peer.ext + " "));
        }
    }

    @Test
    public void inCallControlsOnAnEchoCallMuteSpeakerKeypadAndRecording() {
        MainActivity main = startApp(ME + 5, 1 << 13);
        // 8000 is dialled here with no peer. What the app plays back is checked against its own
        // tone, so the server returns what the app sends.
        CallActivity call = dial(main, "+8000");
        waitConnected();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Each press toggles the speakerphone: on first, then off.
        call.findViewById(ViewIds.buttonLoudspeaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        call.findViewById(ViewIds.buttonLoudspeaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        // record: what the microphone took and what was played (the echo of it) go to PCM files
        call.findViewById(ViewIds.buttonRecord).performClick();
        AppTestSupport.waitFor("the echo to be recorded", () -> read(recording("record_player.pcm")).length > 16000);
        // The microphone file is checked whole, while the played file is checked through
        // assertHeard, which skips its first 0.4 s.
        assertTrue(toneShare(read(recording("record_mic.pcm")), 0, TONE_HZ) > 0.9);
        assertHeard(read(recording("record_player.pcm")), TONE_HZ);

        // mute: the microphone still records, but silence goes out, so silence comes back
        call.findViewById(ViewIds.buttonMute).performClick();
        assertTrue(audio.isMicrophoneMute());
        // muted is the length at the moment of muting plus 8000 bytes (0.5 s), to pass the echo
        // still on its way. The wait then asks for 0.5 s more beyond that point.
        int muted = read(recording("record_player.pcm")).length + 8000;
        AppTestSupport.waitFor("the muted echo", () -> read(recording("record_player.pcm")).length > muted + 8000);
        // The RMS of what was played from that point on must be under 100, far below the unmuted
        // level of about 5657.
        assertTrue(rms(read(recording("record_player.pcm")), muted) < 100);
        call.findViewById(ViewIds.buttonMute).performClick();
        assertFalse(audio.isMicrophoneMute());

        // the in-call keypad sends each key as a control packet: 10 + digit, '*' 20, '#' 21
        call.findViewById(ViewIds.buttonShowDialpad).performClick();
        assertEquals(View.VISIBLE, call.findViewById(ViewIds.linearLayoutKeypad).getVisibility());
        // Key 5 goes out as 15 and '#' as 21, and the server lists both in controlCodes for this
        // user.
        call.findViewById(ViewIds.button5).performClick();
        call.findViewById(ViewIds.buttonHash).performClick();
        assertEquals("5#", ((TextView) call.findViewById(ViewIds.textViewDialpadNumber)).getText().toString());
        AppTestSupport.waitFor("the key packets", () -> AppTestSupport.server().controlCodes(ME + 5).containsAll(Arrays.asList(15, 21)));

        call.findViewById(ViewIds.endCallButton).performClick();
        waitCallEnded(call);
    }

    /** Dials the peer from the app and lets it answer; returns the connected call screen. */
    static CallActivity connectTo(MainActivity main, CallPeer peer) throws Exception {
        // The peer must be online before the dial, or the call would not reach it.
        peer.goOnline();
        CallActivity call = dial(main, "+" + peer.ext);
        assertEquals(Integer.valueOf(CallPeer.INCOMING), peer.nextSignal(10));
        peer.answer();
        waitConnected();
        return call;
    }

    @Test
    public void aGsmCallHoldsTheCallAndTheFarEndsHoldShows() throws Exception {
        MainActivity main = startApp(ME + 6, 0);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 6)) {
            CallActivity call = connectTo(main, peer);
            // 3200 bytes is 0.2 s of voice, enough to show that audio flows before the hold.
            AppTestSupport.waitFor("the app's voice", () -> peer.heard().length > 3200);
            // a GSM call rings: the app holds (microphone off, the hold code every 5 s instead of voice)
            main.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
            AppTestSupport.waitFor("the hold code", () -> peer.controls.contains(253));
            // No voice may reach the peer during the 600 ms after code 253 arrived.
            int held = peer.heard().length;
            sleep(600);
            assertEquals(held, peer.heard().length);
            // the GSM call ends: the app's voice comes back
            main.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
            AppTestSupport.waitFor("the voice after the hold", () -> peer.heard().length > held + 3200);
            // The share is measured from 0.1 s (1600 bytes) past the hold point, with a looser
            // limit of 0.8 instead of assertHeard's 0.9.
            assertTrue(toneShare(peer.heard(), held + 1600, TONE_HZ) > 0.8);

            // the far end holds: the call screen says so in place of the number until its voice comes back
            peer.toneHz = -1;
            peer.sendControl(new byte[] {(byte) 253});
            TextView status = call.findViewById(ViewIds.numberTextView);
            AppTestSupport.waitFor("the on-hold status", () -> status.getText().toString().equals("On hold"));
            peer.toneHz = CallPeer.TONE_HZ;
            AppTestSupport.waitFor("the number back", () -> !status.getText().toString().equals("On hold"));
            call.findViewById(ViewIds.endCallButton).performClick();
            waitCallEnded(call);
        }
    }

    @Test
    public void callQualityChangesByHandByTheFarEndAndWithPacketLoss() throws Exception {
        MainActivity main = startApp(ME + 7, 1 << 21);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 7)) {
            CallActivity call = connectTo(main, peer);
            // high quality (2, Speex 8): 5 frames of 300 bits
            AppTestSupport.waitFor("the app's voice", () -> lastVoiceLength(peer) == 188);
            View button = call.findViewById(ViewIds.buttonSetQuality);
            // One press steps down from high to low, and code 0 goes to the peer as a control
            // packet.
            button.performClick();
            // low (0, Speex 3): the far end is told and the voice packets shrink
            assertEquals(DrawableIds.in_call_quality_1, shadowOf(button.getBackground()).getCreatedFromResId());
            AppTestSupport.waitFor("low quality voice", () -> lastVoiceLength(peer) == 100);
            assertEquals(Arrays.asList(0), qualityCodes(peer));

            // the far end asks for medium (1, Speex 5)
            peer.sendControl(new byte[] {1});
            AppTestSupport.waitFor("medium quality voice", () -> lastVoiceLength(peer) == 138);
            assertEquals(DrawableIds.in_call_quality_2, shadowOf(button.getBackground()).getCreatedFromResId());

            // status reports of heavy loss: the caller steps down by itself, and the phone vibrates
            sleep(500);
            // These two reports, 300 ms apart, make the app step down to low by itself. It sends a
            // second 0 and vibrates for 200 ms.
            peer.sendControl(status(50, 50));
            sleep(300);
            peer.sendControl(status(50, 100));
            AppTestSupport.waitFor("the automatic step down", () -> lastVoiceLength(peer) == 100);
            assertEquals(Arrays.asList(0, 0), qualityCodes(peer));
            assertEquals(200, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            call.findViewById(ViewIds.endCallButton).performClick();
            waitCallEnded(call);
        }
    }

    @Test
    public void aNetworkChangeRejoinsTheCallOnANewSocket() throws Exception {
        MainActivity main = startApp(ME + 8, 1 << 1);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 8)) {
            CallActivity call = connectTo(main, peer);
            AppTestSupport.waitFor("the app's voice", () -> peer.heard().length > 3200);
            // The server's rejoin count before the change; exactly one more is expected.
            int rejoins = AppTestSupport.server().rejoins();
            long sent = System.currentTimeMillis();
            // A CONNECTIVITY_ACTION broadcast makes the app move the call to a new socket.
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppTestSupport.idle();
            // The broadcast must return within 1.5 s, so the pause before the rejoin does not hold
            // up the main thread.
            assertTrue("the main thread waited out the rejoin pause", System.currentTimeMillis() - sent < 1500);
            AppTestSupport.waitFor("the rejoin", () -> AppTestSupport.server().rejoins() == rejoins + 1);
            int before = peer.heard().length;
            AppTestSupport.waitFor("the voice on the new socket", () -> peer.heard().length > before + 8000);
            // Starting 6400 bytes before the rejoin point lets assertHeard's skipped 0.4 s fall on
            // old voice, so all of the new voice is judged.
            assertHeard(Arrays.copyOfRange(peer.heard(), before - 6400, peer.heard().length), TONE_HZ);
            call.findViewById(ViewIds.endCallButton).performClick();
            waitCallEnded(call);
        }
    }

    @Test
    public void unansweredForLongTheAppOffersALineCall() throws Exception {
        MainActivity main = startApp(ME + 9, 0);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 9)) {
            peer.goOnline();
            CallActivity call = dial(main, "+" + peer.ext);
            assertEquals(Integer.valueOf(CallPeer.INCOMING), peer.nextSignal(10));
            TextView status = call.findViewById(ViewIds.textViewStatus);
            AppTestSupport.waitFor("the ringing status", () -> status.getText().toString().equals("Ringing..."));
            View prompt = call.findViewById(ViewIds.relativeLayoutOffnetPrompt);
            // Unanswered, the prompt is still hidden after 14 s of ringing and shows by 15 s.
            AppTestSupport.idleFor(14000);
            assertEquals(View.GONE, prompt.getVisibility());
            AppTestSupport.idleFor(1000);
            assertEquals(View.VISIBLE, prompt.getVisibility());
            // accepted: the app call is cancelled and the number dialled again to go out on a phone line
            long accepted = System.currentTimeMillis();
            call.findViewById(ViewIds.buttonOffnetAccept).performClick();
            // Accepting must return within 1.5 s, so the pause before dialling again is not spent
            // on the main thread.
            assertTrue("the call screen waited out the pause", System.currentTimeMillis() - accepted < 1500);
            assertEquals(Integer.valueOf(CallPeer.CANCEL), peer.nextSignal(5));
            // The new dial reaches the server on the ClientRoutingLineOnly route.
            AppTestSupport.waitFor("the line call", () -> AppTestSupport.state().user(ME + 9).lastRoute.equals("ClientRoutingLineOnly"));
            // the stand-in has no line gateway: the call screen shows the refusal
            TextView name = call.findViewById(ViewIds.numberTextView);
            // The server has no line gateway, so the refusal shown is NotAvailable's message.
            String refused = ResponseStatus.NotAvailable.getMessage(main);
            AppTestSupport.waitFor("the line call to be refused", () -> name.getText().toString().equals(refused));
            call.findViewById(ViewIds.endCallButton).performClick();
            waitCallEnded(call);
        }
    }

    @Test
    public void runningOutOfCreditEndsTheCall() throws Exception {
        ServerState.User me = AppTestSupport.provision(ME + 10);
        me.features = 0;
        me.balance = 10;
        me.callRate = 300;
        MainActivity main = AppTestSupport.launchMain().get();
        AppTestSupport.waitFor("logon to the node", () -> AppTestSupport.server().isOnline(ME + 10));
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 10)) {
            CallActivity call = connectTo(main, peer);
            // 3.00 a minute is 0.05 a second: the third second is more than the 0.10 of credit, and the app ends
            // the call with the terminate code
            AppTestSupport.waitFor("the terminate code", () -> peer.controls.contains(254));
            // Once the task ends, the screen shows the out-of-credit text, and the server's
            // balance ends at 0, not below it.
            AppTestSupport.waitFor("the call task to end", () -> CallActivity.callManager.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals("You are out of credit.", ((TextView) call.findViewById(ViewIds.numberTextView)).getText().toString());
            // the stand-in charged the call's use, as far as the credit went
            AppTestSupport.waitFor("the charge at the stand-in", () -> me.balance == 0);
        }
    }

    @Test
    public void anInvitationJoinsAConferenceAndTheAppAddsAUserToIt() throws Exception {
        MainActivity main = startApp(ME + 11, 1 << 18);
        try (CallPeer host = new CallPeer(AppTestSupport.server(), PEER + 11);
                CallPeer guest = new CallPeer(AppTestSupport.server(), PEER + 12)) {
            guest.goOnline();
            // another user brings the app into a new conference: it rings, and accepting calls the conference
            assertEquals(200, host.invite(ME + 11, 0));
            ConferenceRingingActivity ringing = AppTestSupport.awaitActivity(main, ConferenceRingingActivity.class);
            assertEquals("Incoming conference call", ((TextView) ringing.findViewById(ViewIds.textViewCalling)).getText().toString());
            ringing.findViewById(ViewIds.buttonAccept).performClick();
            CallActivity call = AppTestSupport.awaitActivity(ringing, CallActivity.class);
            waitConnected();
            // The conference number is the route the app called, and Session.isGroupAddress must
            // see it as a group.
            long conference = AppTestSupport.state().user(ME + 11).lastRouteNumber;
            assertTrue(Session.isGroupAddress(String.valueOf(conference)));
            assertEquals("Conference", ((TextView) call.findViewById(ViewIds.textViewChargeType)).getText().toString());

            // one prompt shows at a time: the user first closes the licence refusal the app started with
            shownDialogButton(ViewIds.buttonCancel).performClick();
            AppTestSupport.idle();
            // the conference button: add an app user by number; the node offers that user this conference
            call.findViewById(ViewIds.buttonClientJoinConference).performClick();
            // Add app user opens ConferenceAddUserActivity.
            shownDialogButton(ViewIds.buttonAddAppUser).performClick();
            ConferenceAddUserActivity add = AppTestSupport.awaitActivity(call, ConferenceAddUserActivity.class);
            ((EditText) add.findViewById(ViewIds.editTextNumber)).setText("+" + guest.ext);
            add.findViewById(ViewIds.buttonAddUser).performClick();
            // The invitation the guest gets carries the inviter's extension and the conference
            // number; poll waits up to 10 s.
            long[] invitation = guest.invitations.poll(10, TimeUnit.SECONDS);
            assertEquals(ME + 11, invitation[0]);
            assertEquals(conference, invitation[1]);
            AppTestSupport.waitFor("the adding notice", () -> "Adding to the conference\u2026".equals(ShadowToast.getTextOfLatestToast()));
            call.findViewById(ViewIds.endCallButton).performClick();
            waitCallEnded(call);
        }
    }

    @Test
    public void aCallDuringACallIsRefusedBusyAndLoggedAsMissed() throws Exception {
        MainActivity main = startApp(ME + 13, 0);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 13)) {
            CallActivity call = dial(main, "+8000");
            waitConnected();
            // Dialled while in a call, the app answers 14. The refused call is logged as MISSED,
            // and the app's own call stays up.
            assertEquals(14, peer.dial(ME + 13));
            AppTestSupport.waitFor("the missed call", () -> CallType.MISSED.getValue().equals(lastCallType()));
            assertTrue(Session.isAdvertMode());
            call.findViewById(ViewIds.endCallButton).performClick();
            waitCallEnded(call);
        }
    }

    @Test
    public void hangingUpBeforeTheAnswerCancelsAtTheFarEnd() throws Exception {
        MainActivity main = startApp(ME + 14, 0);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 14)) {
            peer.goOnline();
            CallActivity call = dial(main, "+" + peer.ext);
            assertEquals(Integer.valueOf(CallPeer.INCOMING), peer.nextSignal(10));
            call.findViewById(ViewIds.endCallButton).performClick();
            // Ending the call before the answer sends CANCEL to the peer.
            assertEquals(Integer.valueOf(CallPeer.CANCEL), peer.nextSignal(5));
            waitCallEnded(call);
        }
    }

    @Test
    public void aNumberNobodyHasIsRefusedAndTheCallEnds() {
        MainActivity main = startApp(ME + 15, 0);
        // With a balance of 100, the number with no user behind it is refused as NotAvailable and
        // logged as MISSED_OUTBOUND.
        AppTestSupport.state().user(ME + 15).balance = 100;
        CallActivity call = dial(main, "+447700300999");
        AppTestSupport.waitFor("the call task to end", () -> CallActivity.callManager.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(ResponseStatus.NotAvailable.getMessage(main), ((TextView) call.findViewById(ViewIds.numberTextView)).getText().toString());
        assertEquals(CallType.MISSED_OUTBOUND.getValue(), lastCallType());
        call.findViewById(ViewIds.endCallButton).performClick();
        waitCallEnded(call);
    }

    @Test
    public void aSecureCallWithNoKeyStoredStaysUp() throws Exception {
        // secure calls allowed (feature bit 23); the conversation is private (kept in the database), but no key
        // is in memory, as after the app restarts
        MainActivity main = startApp(ME + 16, 1 << 23);
        try (CallPeer peer = new CallPeer(AppTestSupport.server(), PEER + 16)) {
            // The conversation is keyed as "00" plus the peer's extension; marking it private
            // makes the call secure.
            Session.setConversationPrivate("00" + peer.ext, true);
            CallActivity call = connectTo(main, peer);
            assertEquals(View.VISIBLE, call.findViewById(ViewIds.imageViewSecureCall).getVisibility());
            sleep(2000);
            // After 2 s the call must still be up, and the peer must have heard nothing.
            assertTrue("the call dropped", Session.isAdvertMode() && CallActivity.callManager.getStatus() != AsyncTask.Status.FINISHED);
            assertEquals("voice went out unencrypted", 0, peer.heard().length);
            call.findViewById(ViewIds.endCallButton).performClick();
            waitCallEnded(call);
        }
    }

    /** The button of a dialog on screen. */
    static View shownDialogButton(int id) {
        // Returns the view from the first dialog that is still showing and has it; dialogs shown
        // earlier and since dismissed are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        throw new AssertionError("no dialog on screen has the button");
    }

    static int lastVoiceLength(CallPeer peer) {
        // Reads the last length under the list's lock; gives 0 before any voice has arrived.
        synchronized (peer.voiceLengths) {
            return peer.voiceLengths.isEmpty() ? 0 : peer.voiceLengths.get(peer.voiceLengths.size() - 1);
        }
    }

    static List<Integer> qualityCodes(CallPeer peer) {
        List<Integer> codes = new ArrayList<>();
        synchronized (peer.controls) {
            for (int c : peer.controls) {
                // Codes up to 9 are quality changes. The others seen in these tests are keys (15,
                // 21), status 249, hold 253, terminate 254 and hang-up 255.
                if (c <= 9) {
                    codes.add(c);
                }
            }
        }
        return codes;
    }

    /** A 249 status report: packets sent in the period, and received since the call began. */
    static byte[] status(int packetsInPeriod, int receivedSinceStart) {
        // Little-endian, 18 bytes: code 249, then each count as a 4-byte int followed by 4 zero
        // bytes, with a byte of 1 between them (1+4+4+1+4+4).
        return ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 249).putInt(packetsInPeriod).putInt(0)
                .put((byte) 1).putInt(receivedSinceStart).putInt(0).array();
    }

    static String lastCallType() {
        // The highest _id is the call logged last. The result is null when the table is empty.
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT Type FROM Recent_Calls ORDER BY _id DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The recents list's group row (number) and its first call's duration ("number HH:MM:SS"), back on the main screen. */
    static String recentCall(MainActivity main, int group) {
        // Screens still finishing are closed first, so the main screen is the one on top.
        AppTestSupport.closeFinishing();
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        ExpandableListView list = main.findViewById(ViewIds.expandableListViewRecents);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // The group and its first child are built directly from the adapter, with no view to
        // reuse.
        View row = a.getGroupView(group, false, null, list);
        View child = a.getChildView(group, 0, true, null, list);
        return ((TextView) row.findViewById(ViewIds.textViewDisplayName)).getText() + " "
                + ((TextView) child.findViewById(ViewIds.textViewDuration)).getText();
    }
}
