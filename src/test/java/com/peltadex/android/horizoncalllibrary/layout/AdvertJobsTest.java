package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stubs.server.ServerState;

/** Adverts pushed by the server, the gift centre, the advert before a call and its flags. */
@RunWith(RobolectricTestRunner.class)
public class AdvertJobsTest {
    /** ServerState feature bits (protocol.UserAccount): AllowDailyAdvert, SupressDisplayOfSponsoredCalls. */
    private static final long DAILY_ADVERT = 1 << 9, SUPPRESS_SPONSORED = 1 << 16;

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /** The loudspeaker: keeps what is played, taking as long as the sound lasts (8000 Hz, 16 bits). */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
        try {
            Thread.sleep(data.length / 16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };

    @Before
    public void setUp() {
        AppTestSupport.reset();
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        AppTestSupport.finish();
    }

    private short[] playedPcm() {
        synchronized (played) {
            short[] s = new short[played.size() / 2];
            ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
            return s;
        }
    }

    private static ActivityController<MainActivity> start(long phone, long features) {
        ServerState.User me = AppTestSupport.provision(phone);
        me.features = features;
        ActivityController<MainActivity> main = AppTestSupport.launchMain();
        AppTestSupport.dismissLicenceRefusal(main.get());
        return main;
    }

    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static int advertBalance(long advertId) {
        return Session.getAdvertBalance(advertId);
    }

    @Test
    public void advertsArriveAndAreKeptNotifiedPoppedUpAndHandledInTheGiftCentre() {
        long me = 447700700201L;
        ActivityController<MainActivity> main = start(me, DAILY_ADVERT);
        ServerState.Advert sound = AppTestSupport.state().sendAdvert(me, "Acme cola", 500, 7, 2, true);
        ServerState.Advert picture = AppTestSupport.state().sendAdvert(me, "Acme shoes at www.acme.example", 300, 0, 5, false);
        AppTestSupport.waitFor("the adverts", () -> Session.getAdvertCount() == 2);
        assertEquals(500, advertBalance(sound.id));
        assertEquals(300, advertBalance(picture.id));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(SettingsStore.getBoolean(Setting.HasUnseenGifts));

        // Back in the app, the daily pop-up shows (once); Open goes to the gift centre.
        main.pause().resume();
        AdvertPopupActivity popup = AppTestSupport.startedActivity(main.get(), AdvertPopupActivity.class);
        popup.findViewById(ViewIds.textViewOpen).performClick();
        assertTrue(popup.isFinishing());
        GiftCentreActivity gifts = AppTestSupport.startedActivity(popup, GiftCentreActivity.class);
        main.pause().resume();
        AppTestSupport.idle();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            assertFalse("one pop-up a day", next.getComponent().getClassName().endsWith("AdvertPopupActivity"));
        }

        ListView list = (ListView) gifts.findViewById(ViewIds.listViewAdverts);
        assertEquals(2, list.getAdapter().getCount());
        View soundRow = row(list, 0), pictureRow = row(list, 1);
        assertFalse(SettingsStore.getBoolean(Setting.HasUnseenGifts));
        assertEquals("5.0", ((TextView) soundRow.findViewById(ViewIds.textViewUnitsValue)).getText().toString());

        // Play: the advert's sound is decoded and played (two seconds of the sponsor's tone).
        soundRow.findViewById(ViewIds.buttonPlay).performClick();
        AppTestSupport.waitFor("the advert played", () -> playedPcm().length >= 15000);

        // Show large: the picture full screen; after the countdown a tap opens the advert's link.
        pictureRow.findViewById(ViewIds.imageViewBanner).performClick();
        ShowAdvertActivity large = AppTestSupport.startedActivity(gifts, ShowAdvertActivity.class);
        AppTestSupport.idleFor(6000);
        large.findViewById(ViewIds.imageViewAdvert).performClick();
        Intent link = shadowOf(large).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.acme.example", link.getDataString());

        // Delete from the long-press menu.
        pictureRow.findViewById(ViewIds.imageViewBanner).performLongClick();
        LinearLayout options = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(ViewIds.linearLayoutOptions);
        ((Button) options.getChildAt(0)).performClick();
        assertEquals(1, Session.getAdvertCount());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Types the number on the dialpad tab and presses call, as the user does. */
    private static void dialFromTheDialpad(MainActivity main, String digits) {
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        for (char c : digits.toCharArray()) {
            if (c == '+') {
                main.findViewById(ViewIds.button0).performLongClick();
            } else {
                main.findViewById(CallJobsTest.KEYS[c - '0']).performClick();
            }
        }
        main.findViewById(ViewIds.tabDialpadCall).performClick();
    }

    @Test
    public void withoutCreditAnAdvertHeardToTheEndSponsorsTheCall() {
        long me = 447700700211L;
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        sensors.addSensor(proximity);
        MainActivity main = start(me, 0).get();
        ServerState.Advert advert = AppTestSupport.state().sendAdvert(me, "Acme cola, call 0800 555 0100", 500, 7, 2, true);
        AppTestSupport.waitFor("the advert", () -> Session.getAdvertCount() == 1);

        // No credit: calling the echo number offers the adverts first, and the top one plays.
        dialFromTheDialpad(main, "+8000");
        AdvertActivity adverts = AppTestSupport.awaitActivity(main, AdvertActivity.class);
        row((ListView) adverts.findViewById(ViewIds.listViewAdverts), 0);
        AppTestSupport.waitFor("the advert playing in its dialog", () -> AppTestSupport.shownDialogWith("Acme cola") != null);
        android.app.Dialog dialog = AppTestSupport.shownDialogWith("Acme cola");

        // Held to the ear the screen stays on (API 21+) and the sound goes to the loudspeaker.
        SensorEvent near = SensorEventBuilder.newBuilder().setSensor(proximity)
                .setValues(new float[] {0f}).build();
        sensors.sendSensorEventToListeners(near);
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.linearLayoutScreen).getVisibility());
        assertTrue(((android.media.AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // Heard to the end (two seconds of the sponsor's tone), the call starts on the advert's credit.
        CallActivity call = AppTestSupport.awaitActivity(adverts, CallActivity.class);
        assertTrue(playedPcm().length >= 15000);
        assertFalse(dialog.isShowing());
        assertTrue(adverts.isFinishing());
        assertEquals(advert.id, CallRouter.routingState.getCreditSeconds());
        CallJobsTest.waitConnected();
        call.findViewById(ViewIds.endCallButton).performClick();
        CallJobsTest.waitCallEnded(call);
        // Connecting cost the advert the first second (ServerState.SPONSORED_RATE a minute), at the stand-in too.
        assertEquals(490, advertBalance(advert.id));
        AppTestSupport.waitFor("the charge at the stand-in", () -> advert.balance == 490);
    }

    /** The screen the app started last (dropping earlier ones). */
    private static Intent lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            last = next;
        }
        return last;
    }

    /** Takes the call the app opened through to its end; returns the call screen, once the number reached the stand-in. */
    private static CallActivity callThrough(MainActivity main, long me) {
        AppTestSupport.state().user(me).lastRouteNumber = 0;
        CallActivity call = AppTestSupport.awaitActivity(main, CallActivity.class);
        CallJobsTest.waitConnected();
        assertEquals(8000, AppTestSupport.state().user(me).lastRouteNumber);
        call.findViewById(ViewIds.endCallButton).performClick();
        CallJobsTest.waitCallEnded(call);
        return call;
    }

    @Test
    public void sponsorOffersToggleAndTheServersSuppressionDecideWhatACallOffers() {
        long me = 447700700221L;
        ServerState.User user = AppTestSupport.provision(me);
        user.features = DAILY_ADVERT;
        user.balance = 1000;
        MainActivity main = AppTestSupport.launchMain().get();
        AppTestSupport.dismissLicenceRefusal(main);
        ServerState.Advert advert = AppTestSupport.state().sendAdvert(me, "Acme cola", 500, 7, 2, true);
        AppTestSupport.waitFor("the advert", () -> Session.getAdvertCount() == 1);

        // With credit, the sponsor offers (on by default) are still offered before a call.
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        android.widget.ToggleButton offers = (android.widget.ToggleButton) main.findViewById(ViewIds.toggleButtonShowSponsors);
        assertTrue(offers.isChecked());
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.tableRowGiftCentre).getVisibility());
        lastStarted();
        dialFromTheDialpad(main, "+8000");
        Intent offered = lastStarted();
        assertEquals(AdvertActivity.class.getName(), offered.getComponent().getClassName());
        assertEquals("+8000", offered.getStringExtra("PhoneNumber"));
        // The offers screen (it plays the only advert at once) covers the main one, and the user closes it.
        AppTestSupport.controllerOf(main).pause().resume();

        // Switched off, a call with credit goes straight to the call screen, on the user's credit.
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        offers.performClick();
        assertFalse(SettingsStore.getBoolean(Setting.ShowSponsorOffers));
        dialFromTheDialpad(main, "+8000");
        assertFalse(callThrough(main, me).getIntent().hasExtra("AdvertId"));

        // The server suppresses sponsored calls (sent at the next registration, here the Sync
        // button): no gift centre, and the advert sponsors the call without being offered.
        user.features = DAILY_ADVERT | SUPPRESS_SPONSORED;
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        main.findViewById(ViewIds.buttonSync).performClick();
        AppTestSupport.waitFor("the server's flag", () -> SettingsStore.getBoolean(Setting.SupressDisplayOfSponsoredCalls));
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        assertEquals(View.GONE, main.findViewById(ViewIds.tableRowGiftCentre).getVisibility());
        dialFromTheDialpad(main, "+8000");
        assertEquals(advert.id, callThrough(main, me).getIntent().getLongExtra("AdvertId", 0));

        // Another advert then comes without the gift badge or the daily pop-up.
        SettingsStore.setBoolean(Setting.HasUnseenGifts, false);
        AppTestSupport.state().sendAdvert(me, "Acme shoes", 300, 7, 2, true);
        AppTestSupport.waitFor("the second advert", () -> Session.getAdvertCount() == 2);
        assertFalse(SettingsStore.getBoolean(Setting.HasUnseenGifts));
    }
}
