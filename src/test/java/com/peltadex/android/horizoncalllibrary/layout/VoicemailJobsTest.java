/*
 * Tests audio recording, sending and playback under Robolectric's audio shadows. feedMic installs
 * a synthetic 440 Hz microphone that reads in real time. recordFor waits on the wall clock until
 * enough samples have been read. decodeVoicemail and rms decode the resulting Speex data with the
 * app's codec and check that the tone's energy survived. encodeTone builds Speex data in the
 * opposite direction for the playback test. Everything any AudioTrack writes is collected in
 * played through a listener registered in setUp and removed in tearDown; tests call feedMic before
 * launching so the app's recorder reads the tone.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.ConfigValues;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.Speex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerState;

/** Call recordings, voicemail box and greeting, ring-back tune, quick voicemail, playback. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailJobsTest {
    /**
     * Accumulates all audio written during a test and is never cleared in between, so byte counts
     * are cumulative: the call-recording test waits for 1600 and then 3200.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Writes take the same lock that playedBytes, playedSample and the snapshot in the playback
     * test use, so a reader never sees a half-appended buffer.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };

    @Before
    public void setUp() {
        AppTestSupport.reset();
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        // The listener and microphone source are static shadow state; removing them keeps them out
        // of later tests.
        ShadowAudioTrack.removeAudioDataListener(listener);
        ShadowAudioRecord.clearSource();
        AppTestSupport.finish();
    }

    private int playedBytes() {
        synchronized (played) {
            return played.size();
        }
    }

    /**
     * index counts 16-bit samples, so the byte offset is index * 2, read little-endian.
     */
    private short playedSample(int index) {
        synchronized (played) {
            return ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).getShort(index * 2);
        }
    }

    /**
     * Waits until the server sees the phone online before dismissing the licence refusal, so the
     * tests start from a logged-on client.
     */
    private static MainActivity startRegistered(long phone) {
        AppTestSupport.provision(phone);
        MainActivity main = AppTestSupport.launchMain().get();
        AppTestSupport.waitFor("logon", () -> AppTestSupport.server().isOnline(phone));
        AppTestSupport.dismissLicenceRefusal(main);
        return main;
    }

    /**
     * Writes samples copies of value as little-endian 16-bit PCM, creating parent folders first;
     * for example, 800 samples make a 1600-byte file.
     */
    private static void writePcm(File file, int samples, short value) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            b.putShort(value);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    /**
     * Selects the tab with index ConfigValues.retryLimit, the same tab the voicemail-box and
     * ring-back tests use for their controls, then opens settings from it.
     */
    private static SettingsMainActivity openSettingsMain(MainActivity main) {
        MainActivity.selectTab(ConfigValues.retryLimit);
        AppTestSupport.idle();
        main.findViewById(ViewIds.tableRowSettings).performClick();
        return AppTestSupport.startedActivity(main, SettingsMainActivity.class);
    }

    /**
     * Runs the main looper one task at a time until the button reads the text (a dialog's
     * countdown). Not further: once recording, the dialog's fades follow each other without end.
     */
    static void runUntilText(Button button, String text) {
        // Capped at 100000 tasks so a text that never appears ends in the assertion below, which
        // reports the text seen, instead of hanging.
        for (int i = 0; i < 100000 && !button.getText().toString().equals(text); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertEquals(text, button.getText().toString());
    }

    /** The ProgressMedia sound queued on the server for the user, or null. */
    static byte[] progressMediaFor(long user) {
        // Stored messages already acknowledged are skipped. A message carrying a ProgressMedia
        // segment holds its sound in the VoiceMail segment, and that segment's data is what is
        // returned.
        for (ServerState.Stored m : AppTestSupport.state().queued(user)) {
            MessageEnvelope envelope = m.ack ? null : new MessageEnvelope("", ByteCipher.decode(m.blob()), false);
            if (envelope != null && envelope.hasSegment(MessageType.ProgressMedia.getCode())) {
                return envelope.getSegment(MessageType.VoiceMail.getCode()).getData(); // beside the file's name
            }
        }
        return null;
    }

    /** Samples the microphone gave. */
    static final java.util.concurrent.atomic.AtomicLong micSamples = new java.util.concurrent.atomic.AtomicLong();

    /** Waits (without running the main looper) until the microphone gave the seconds of sound. */
    static void recordFor(double seconds) {
        // seconds * 8000 is the sample count at 8000 Hz; for example, 1.6 s needs 12800 samples.
        // The 10-second wall-clock limit ends in a failing assertion rather than an endless wait.
        long end = System.currentTimeMillis() + 10000;
        while (micSamples.get() < seconds * 8000 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("the microphone was read", micSamples.get() >= seconds * 8000);
    }

    /** The microphone: a 440 Hz tone, each read taking as long as the audio it returns (8000 Hz). */
    static void feedMic() {
        micSamples.set(0);
        // The anonymous source's sample counter carries over between reads, so the sine's phase
        // stays continuous across buffers.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // size bytes are size / 2 samples, which last size / 16 ms at 8000 Hz; for
                    // example, a 640-byte read sleeps 40 ms for 320 samples.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Each sample is stored low byte first (16-bit little-endian) with amplitude 8000;
                // the i + 1 < size test leaves a trailing odd byte unwritten.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                micSamples.addAndGet(size / 2);
                return size;
            }
        });
    }

    /** Decodes a Speex voicemail file (chunks as the app writes them) with the app's codec; returns its PCM. */
    static short[] decodeVoicemail(byte[] file) {
        // Frames decode into 320 bytes, which is 160 samples. The file is read in slices of up to
        // 3100 bytes, the chunk size encodeTone uses.
        Speex speex = new Speex();
        speex.init(8, 0, 0, false, false);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] frame = new byte[320];
        for (int at = 0; at < file.length;) {
            int length = Math.min(3100, file.length - at);
            speex.setDecodeBuffer(java.util.Arrays.copyOfRange(file, at, at + length), length);
            int used = 0;
            // Decoding stops when the decoder reports failure, when the slice is used up, or once
            // more than 3000 bytes are consumed; encodeTone closes a chunk on that same threshold.
            while (used < length && used < 3001 && speex.decodeChunk(frame) == 0) {
                pcm.write(frame, 0, frame.length);
                // A partly used byte (non-zero bit pointer) counts as a whole one, so the next
                // slice starts on the following byte.
                used = speex.chunkCharPtr() + (speex.chunkBitPtr() > 0 ? 1 : 0);
            }
            // Advancing by at least one byte keeps the loop moving when no frame decodes.
            at += Math.max(used, 1);
        }
        // Converts the collected bytes to little-endian shorts; an odd trailing byte is dropped by
        // the integer division.
        short[] samples = new short[pcm.size() / 2];
        ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /**
     * Skips samples before from; the tests use 1600, which is 0.2 s at 8000 Hz. A full-scale
     * 8000-amplitude sine has an RMS of about 5657, well above the 2000 the tests require.
     * Math.max(1, ...) makes an empty range give 0 instead of dividing by zero.
     */
    static double rms(short[] samples, int from) {
        double sum = 0;
        for (int i = from; i < samples.length; i++) {
            sum += samples[i] * (double) samples[i];
        }
        return Math.sqrt(sum / Math.max(1, samples.length - from));
    }

    @Test
    public void quickVoicemailFromTheConversationListIsRecordedAndSentToTheChosenContact() throws Exception {
        feedMic();
        MainActivity main = startRegistered(447700700011L);
        try (MessagingPeer bob = new MessagingPeer(AppTestSupport.server(), 447700700012L)) {
            bob.goOnline();
            // The text creates a chat with bob, and the chooser's first recent entry is the one
            // the test later picks to reach him.
            bob.sendText(447700700011L, 71001, "hello");
            AppTestSupport.waitFor("bob's chat", () -> Session.getChatIdByNumber("447700700012") > 0);

            MainActivity.selectTab(2);
            AppTestSupport.idle();
            main.findViewById(ViewIds.buttonOptionQuickVoicemail).performClick();
            QuickVoicemailActivity quick = AppTestSupport.startedActivity(main, QuickVoicemailActivity.class);
            // The recorder only starts after the slide-in, so the looper is advanced before the
            // microphone is awaited.
            AppTestSupport.idleFor(1000); // the panel slides in, then recording starts
            TextView time = (TextView) quick.findViewById(ViewIds.textViewRecordingTime);
            recordFor(1.6);
            AppTestSupport.waitFor("the timer to count", () -> !time.getText().toString().endsWith("00:00"));
            quick.findViewById(ViewIds.buttonSendVoicemail).performClick();
            assertTrue(quick.isFinishing());
            AppTestSupport.closeFinishing();

            QuickContactChooserActivity chooser = AppTestSupport.startedActivity(quick, QuickContactChooserActivity.class);
            chooser.findViewById(ViewIds.linearLayoutRecent1).performClick();
            MessagingPeer.Received note = bob.next(MessageType.VoiceMail, 10);
            assertNotNull("the voice note reached bob", note);
            short[] pcm = decodeVoicemail(note.envelope.getSegment(MessageType.VoiceMail.getCode()).getData());
            // 12000 samples is 1.5 s at 8000 Hz.
            assertTrue("1.5 seconds or more: " + pcm.length, pcm.length >= 12000);
            assertTrue("the tone was recorded", rms(pcm, 1600) > 2000);
        }
    }

    @Test
    public void quickVoicemailCancelledSendsNothing() throws Exception {
        feedMic();
        MainActivity main = startRegistered(447700700013L);
        MainActivity.openQuickVoicemail(main, true);
        QuickVoicemailActivity quick = AppTestSupport.startedActivity(main, QuickVoicemailActivity.class);
        AppTestSupport.idleFor(1000);
        AppTestSupport.waitFor("recording", () -> quick.recorder.isRecording());
        quick.findViewById(ViewIds.buttonCancelVoicemail).performClick();
        assertTrue(quick.isFinishing());
        AppTestSupport.closeFinishing();
        AppTestSupport.waitFor("the recorder to stop", () -> !quick.recorder.isRecording());
        // Drains every started activity and fails if any of them is the contact chooser.
        for (android.content.Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            assertFalse(next.toString(), next.getComponent().getClassName().endsWith("QuickContactChooserActivity"));
        }
    }

    @Test
    public void voicemailBoxIsSwitchedOnAtTheNodeAndAGreetingRecordedAndUploaded() throws Exception {
        feedMic();
        ServerState.User me = AppTestSupport.provision(447700700021L);
        me.features = 1 << 3; // AllowVoicemailBoxFeature
        MainActivity main = AppTestSupport.launchMain().get();
        AppTestSupport.dismissLicenceRefusal(main);
        MainActivity.selectTab(ConfigValues.retryLimit);
        AppTestSupport.idle();
        ToggleButton toggle = (ToggleButton) main.findViewById(ViewIds.toggleButtonVoicemailBox);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        // The toggle click updates the server-side user directly, with no waiting, and records the
        // choice in the settings store.
        assertTrue(me.voicemail);
        assertTrue(toggle.isChecked());
        assertTrue(SettingsStore.getBoolean(Setting.VoicemailBoxFeatureEnabled));

        Dialog greeting = ShadowDialog.getLatestDialog();
        assertTrue(greeting.isShowing());
        Button ok = (Button) greeting.findViewById(ViewIds.buttonConfirm);
        ok.performClick();
        runUntilText(ok, "Stop"); // 3, 2, 1, then recording
        recordFor(1.6);
        greeting.findViewById(ViewIds.buttonConfirm).performClick(); // stop
        // Recording runs on real time, so the test waits on the real folder for the greeting file
        // before pressing the button again.
        File dir = new File(Constants.getRecordingDir()); // a user's pause: the looper's clock outruns the recorder
        AppTestSupport.waitFor("the recording saved", () -> java.util.Arrays.toString(dir.list()).contains("greeting_"));
        greeting.findViewById(ViewIds.buttonConfirm).performClick(); // upload
        // The saving text must still show right after the upload press; the dialog closes only
        // after the server has the greeting and the looper has run on.
        assertTrue("the saving text shows while it uploads", greeting.isShowing());
        assertEquals(StringResources.greetingSavingMessage,
                ((TextView) greeting.findViewById(ViewIds.textViewMessage)).getText().toString());
        AppTestSupport.waitFor("the greeting at the node", () -> me.greeting != null);
        AppTestSupport.idleFor(2000);
        assertFalse(greeting.isShowing());
        short[] pcm = decodeVoicemail(me.greeting);
        assertTrue(pcm.length >= 12000);
        assertTrue(rms(pcm, 1600) > 2000);
    }

    @Test
    public void ringBackTuneIsRecordedOrPickedAndStored() throws Exception {
        feedMic();
        ServerState.User me = AppTestSupport.provision(447700700031L);
        me.features = 1 << 5; // AllowCustomProgressMedia
        MainActivity main = AppTestSupport.launchMain().get();
        AppTestSupport.dismissLicenceRefusal(main);
        MainActivity.selectTab(ConfigValues.retryLimit);
        AppTestSupport.idle();
        ToggleButton toggle = (ToggleButton) main.findViewById(ViewIds.toggleButtonCustomProgressMedia);
        TextView chosen = (TextView) main.findViewById(ViewIds.textViewChosenCustomProgressMedia);

        // Record one: 3, 2, 1, recording, then stop.
        toggle.performClick();
        Dialog record = ShadowDialog.getLatestDialog();
        Button button = (Button) record.findViewById(ViewIds.buttonRecord);
        button.performClick();
        runUntilText(button, "Stop"); // 3, 2, 1, then recording
        recordFor(1.6);
        record.findViewById(ViewIds.buttonRecord).performClick();
        assertFalse(record.isShowing());
        String tune = Constants.getMediaPath(false) + "progress_media.spx";
        assertEquals(tune, SettingsStore.getString(Setting.ChosenCustomProgressMedia));
        // The stored tune is decoded from disk and must contain the recorded tone.
        assertTrue(rms(decodeVoicemail(java.nio.file.Files.readAllBytes(new File(tune).toPath())), 1600) > 2000);
        AppTestSupport.idle();
        assertEquals(SettingsFragment.displayFileName(tune), chosen.getText().toString());

        // While a caller hears it ring, the app sends the caller its tune (ProgressMedia).
        try (CallPeer caller = new CallPeer(AppTestSupport.server(), 447700700032L)) {
            assertEquals(2, caller.dial(447700700031L));
            RingingActivity ringing = AppTestSupport.awaitActivity(main, RingingActivity.class);
            // The tune is found among the messages queued on the server for the caller's extension
            // while the phone rings.
            AppTestSupport.waitFor("the tune sent to the caller", () -> progressMediaFor(caller.ext) != null);
            assertTrue(rms(decodeVoicemail(progressMediaFor(caller.ext)), 1600) > 2000);
            ringing.findViewById(ViewIds.buttonReject).performClick();
        }

        // Switched off, the tune is dropped.
        toggle.performClick();
        assertEquals("", SettingsStore.getString(Setting.ChosenCustomProgressMedia));
        assertFalse(new File(tune).exists());

        // Or pick a file: the dialog's other button goes to the audio picker.
        File mp3 = new File(Constants.getStorageDir(), "tune.mp3");
        // The file holds 100 PCM samples rather than MP3 data; the test asserts only its path and
        // its displayed name.
        writePcm(mp3, 100, (short) 1);
        android.content.Intent pick = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("audio/mpeg3");
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "files";
        picker.activityInfo.name = "Picker";
        // Registering a resolver for the GET_CONTENT audio intent lets the picker intent resolve
        // under Robolectric.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(pick, picker);
        toggle.performClick();
        // Started-for-result intents left over from earlier steps are drained, so the next one
        // read is the picker started by the confirm button.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // only what the picker starts counts
        }
        ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();
        android.content.Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(mp3)));
        AppTestSupport.idle();
        assertEquals(mp3.getAbsolutePath(), SettingsStore.getString(Setting.ChosenCustomProgressMedia));
        assertEquals("  [tune.mp3]", chosen.getText().toString());
    }

    @Test
    public void ringBackTuneRecordingCancelledIsNotStored() throws Exception {
        feedMic();
        AppTestSupport.provision(447700700033L).features = 1 << 5; // AllowCustomProgressMedia
        MainActivity main = AppTestSupport.launchMain().get();
        AppTestSupport.dismissLicenceRefusal(main);
        MainActivity.selectTab(ConfigValues.retryLimit);
        AppTestSupport.idle();
        main.findViewById(ViewIds.toggleButtonCustomProgressMedia).performClick();
        Dialog record = ShadowDialog.getLatestDialog();
        Button button = (Button) record.findViewById(ViewIds.buttonRecord);
        button.performClick();
        runUntilText(button, "Stop"); // 3, 2, 1, then recording
        recordFor(1.6);
        record.findViewById(ViewIds.buttonCancel).performClick();
        assertFalse(record.isShowing());
        // Idling past the 10-second limit shows that no automatic stop after cancel stores the
        // tune.
        AppTestSupport.idleFor(10000); // past the recording's 10-second limit
        assertEquals("", SettingsStore.getString(Setting.ChosenCustomProgressMedia));
    }

    /** A tone of the given seconds, Speex-encoded in chunks with the app's codec as its recorder writes them. */
    static byte[] encodeTone(int seconds) {
        // Produces seconds * 50 frames of 160 samples, which is 8000 samples per second, with a
        // sample index that keeps the phase continuous across frames.
        Speex speex = new Speex();
        speex.start(8, 0, 0, false, false);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] chunk = new byte[3100], pcm = new byte[320];
        speex.startChunk(chunk);
        int length = 0;
        for (int f = 0; f < seconds * 50; f++) {
            for (int i = 0; i < 160; i++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (f * 160 + i) / 8000.0));
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            speex.getChunk(chunk);
            speex.encodeChunkPacket(pcm);
            length = speex.chunkCharPtr() + (speex.chunkBitPtr() > 0 ? 1 : 0);
            // Once a chunk's used length passes 3000 bytes it is written out and a fresh 3100-byte
            // chunk is started; the partial last chunk is written after the loop.
            if (length > 3000) {
                file.write(chunk, 0, length);
                chunk = new byte[3100];
                speex.startChunk(chunk);
                length = 0;
            }
        }
        file.write(chunk, 0, length);
        return file.toByteArray();
    }

    @Test
    public void receivedVoiceNoteIsPlayed() throws Exception {
        MainActivity main = startRegistered(447700700041L);
        try (MessagingPeer bob = new MessagingPeer(AppTestSupport.server(), 447700700042L)) {
            // The Duration segment is a 4-byte little-endian int holding 2, matching the
            // two-second tone.
            bob.send(447700700041L, 71041, new ByteSegment(MessageType.VoiceMail.getCode(), encodeTone(2)),
                    new ByteSegment(MessageType.Duration.getCode(), ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(2).array()));
            AppTestSupport.waitFor("the voice note", () -> Session.getChatIdByNumber("447700700042") > 0);
            MainActivity.openMessages(main, "+447700700042", ActionType.MESSAGE, null, null);
            MessagesActivity chat = AppTestSupport.startedActivity(main, MessagesActivity.class);
            ListView list = MessagesActivity.messagesList;
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.getChildAt(0).findViewById(ViewIds.linearLayoutPlayMessage).performClick();
            // 2 * 16000 bytes is 2 s of 16-bit audio at 8000 Hz; 640 bytes (two 320-byte frames)
            // of shortfall is tolerated.
            AppTestSupport.waitFor("the note played", () -> playedBytes() >= 2 * 16000 - 640);
            short[] pcm;
            synchronized (played) {
                pcm = new short[played.size() / 2];
                ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            }
            assertTrue("the tone was heard", rms(pcm, 1600) > 2000);
            assertTrue(chat != null);
        }
    }

    @Test
    public void noWritableStorageForAVoiceNoteIsReported() throws Exception {
        MainActivity main = startRegistered(447700700051L);
        File outbox = new File(Constants.getVoicemailDirectory());
        File[] old = outbox.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        outbox.delete();
        // The folder is replaced by a plain file of the same name; finally restores it as a folder
        // so later tests can write there.
        assertTrue(outbox.createNewFile()); // a file where the folder should be: nothing can be written
        try {
            // A contact's voicemail button opens the conversation to record a voice note.
            MainActivity.openMessages(main, "+447700700052", ActionType.VOICEMAIL, null, null);
            AppTestSupport.startedActivity(main, MessagesActivity.class);
            AppTestSupport.waitFor("the storage error", () -> StringResources.errorVoicemailStorage.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            outbox.delete();
            outbox.mkdirs();
        }
    }

    @Test
    public void callRecordingIsListedMixedPlayedAndDeleted() throws Exception {
        // Recordings left by other tests are removed so the list holds exactly one entry.
        File[] earlier = new File(Constants.recordingsFolder).listFiles(); // the calls of other tests
        for (File f : earlier == null ? new File[0] : earlier) {
            for (File pcm : f.listFiles()) {
                pcm.delete();
            }
            f.delete();
        }
        // The folder name is split into the display name Alice and the time 10:15 AM shown in the
        // list row.
        File folder = new File(Constants.recordingsPath + "Alice_10:15_AM");
        writePcm(new File(folder, "record_player.pcm"), 800, (short) 10000);
        writePcm(new File(folder, "record_mic.pcm"), 1000, (short) 5000);
        // Recording is enabled before launch, so the settings screen shows the recordings row.
        SettingsStore.setBoolean(Setting.RecordingEnabled, true);
        MainActivity main = startRegistered(447700700001L);

        SettingsMainActivity settings = openSettingsMain(main);
        View row = settings.findViewById(ViewIds.tableRowRecordings);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        SettingsRecordingActivity recordings = AppTestSupport.startedActivity(settings, SettingsRecordingActivity.class);
        ListView list = (ListView) recordings.findViewById(ViewIds.listViewRecordings);
        assertEquals(1, list.getAdapter().getCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View item = list.getChildAt(0);
        assertEquals("Alice", ((TextView) item.findViewById(ViewIds.textViewDisplayName)).getText().toString());
        assertEquals("10:15 AM", ((TextView) item.findViewById(ViewIds.textViewDateTime)).getText().toString());

        // Play: the two sides are mixed (0.8 x the sum) over the shorter file.
        item.findViewById(ViewIds.buttonPlay).performClick();
        AppTestSupport.waitFor("the mix played", () -> playedBytes() >= 1600);
        // The player side has 800 samples and the mic side 1000, so the mix covers 800 samples,
        // exactly 1600 bytes, with nothing beyond. The first sample is 0.8 x (10000 + 5000), about
        // 12000, computed with the same float steps as the expected value.
        assertEquals(1600, playedBytes());
        assertEquals((short) (15000 / 32768f * 0.8f * 32768f), playedSample(0));

        // The popup of the settings screen plays the same recording.
        settings.recordingsPopup.show();
        settings.recordingsPopup.performItemClick(0);
        // played is cumulative, so the popup's playback takes the total from 1600 to 3200.
        AppTestSupport.waitFor("the popup's mix played", () -> playedBytes() >= 3200);

        // Long press: the menu's one button deletes the recording.
        item.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        LinearLayout options = (LinearLayout) menu.findViewById(ViewIds.linearLayoutOptions);
        ((Button) options.getChildAt(0)).performClick();
        // Deleting removes the whole recording folder, empties the list, and closes the menu.
        assertFalse(folder.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(menu.isShowing());
    }
}
