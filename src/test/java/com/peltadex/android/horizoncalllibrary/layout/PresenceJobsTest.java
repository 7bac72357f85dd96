/*
 * Drives the app's invites, online status and location features from its screens against the stub
 * server, under Robolectric. Helpers start the app as a provisioned user whose account carries
 * chosen feature bits, and open a contact from the contacts tab. Results are read back from the
 * server's state (SMS outbox, queued messages, user records) or from the app's own database
 * (Horizon_Users, Messages). Location tests grant the permissions and enable providers on the
 * shadow LocationManager, feed fixes with simulateLocation, then wait for the screen,
 * SettingsStore or stored messages to show them. setUp resets the test support and installs the
 * test contacts, and each test adds the contacts it needs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static com.peltadex.android.horizoncalllibrary.layout.GroupJobsTest.lastDialogTexts;
import static com.peltadex.android.horizoncalllibrary.layout.GroupJobsTest.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.TestContacts;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerState;

/** Invites, online status and location, from the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobsTest {
    /** Account feature bits (protocol.UserAccount): invites allowed, member-get-member. */
    static final long INVITES = 1 << 14, MEMBER_GET_MEMBER = 1 << 15;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        TestContacts.install();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /** Starts the app as the user, whose account the server sends at logon, and puts the licence refusal aside. */
    static MainActivity startAsUser(long me, long features) {
        // The feature bits must be set on the server's user before launch, because logon is when
        // the server sends the account. The method returns only once the server reports the user
        // online.
        ServerState.User u = AppTestSupport.provision(me);
        u.features = features;
        MainActivity main = AppTestSupport.launchMain().get();
        AppTestSupport.waitFor("logon to the node", () -> AppTestSupport.server().isOnline(me));
        AppTestSupport.setLicenceRefusalAside();
        return main;
    }

    /** Opens the contact from the contacts tab, as the user does. */
    static ViewContactActivity openContact(MainActivity main, String name) {
        MainActivity.selectTab(1);
        // The row is awaited because the contact list fills in asynchronously.
        AppTestSupport.waitFor("the contact listed", () -> shownRow(main, main.findViewById(ViewIds.listViewContacts),
                ViewIds.textViewContactDisplayName, name) != null);
        // Screens started before (the tutorial) are passed over.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        // The click goes to the row's linearLayoutContact, as a user's tap does, and the next
        // started activity must be ViewContactActivity.
        shownRow(main, main.findViewById(ViewIds.listViewContacts), ViewIds.textViewContactDisplayName, name)
                .findViewById(ViewIds.linearLayoutContact).performClick();
        return AppTestSupport.startedActivity(main, ViewContactActivity.class);
    }

    /** The contact's invite button, then OK in the confirmation it shows. */
    static void invite(ViewContactActivity contact, long friend) {
        // The invite button must be visible before it is clicked; the refusals are put aside first
        // so the invite's confirmation is the dialog checked below.
        assertTrue(contact.findViewById(ViewIds.buttonInvite).isShown());
        GroupJobsTest.refusalsAside();
        contact.findViewById(ViewIds.buttonInvite).performClick();
        AppTestSupport.idle();
        // substring(2) drops the first two digits: for 447700800012 the confirmation must contain
        // "7700800012".
        assertTrue(lastDialogTexts(), lastDialogTexts().contains(String.valueOf(friend).substring(2)));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();
    }

    /** The SMS texts the server sent to a number. */
    static String smsTo(long number) {
        // Each SMS addressed to the number becomes a line "from: text". An empty string means none
        // yet, which the waitFor calls poll on.
        StringBuilder sb = new StringBuilder();
        for (ServerState.Sms sms : AppTestSupport.state().smsOutbox()) {
            if (sms.to == number) {
                sb.append(sms.from).append(": ").append(sms.text).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void inviteAFriendThroughTheInvitePage() {
        long me = 447700800011L, fay = 447700800012L;
        // kept in national form, as address books hold numbers of the user's own country
        TestContacts.add("Fay", "07700 800012");
        MainActivity main = startAsUser(me, INVITES);
        ViewContactActivity contact = openContact(main, "Fay");
        invite(contact, fay);
        AppTestSupport.waitFor("the invitation SMS", () -> !smsTo(fay).isEmpty());
        // The invitation must come from the inviting user's number and carry the invite URL
        // string.
        assertTrue(smsTo(fay), smsTo(fay).startsWith(me + ": "));
        assertTrue(smsTo(fay), smsTo(fay).contains(contact.getString(StringResourceIds.Text_SMSInvite_Url)));
    }

    @Test
    public void inviteAFriendThroughTheNodeWhenMemberGetMemberIsOn() {
        long me = 447700800013L, hal = 447700800014L;
        TestContacts.add("Hal", "+" + hal);
        // With MEMBER_GET_MEMBER on as well, the SMS wording and the toast differ from the
        // invite-page route above.
        MainActivity main = startAsUser(me, INVITES | MEMBER_GET_MEMBER);
        ViewContactActivity contact = openContact(main, "Hal");
        invite(contact, hal);
        AppTestSupport.waitFor("the invitation SMS", () -> !smsTo(hal).isEmpty());
        assertTrue(smsTo(hal), smsTo(hal).contains("invites you to join"));
        assertEquals("Invitation sent to +" + hal, ShadowToast.getTextOfLatestToast());
    }

    /** Horizon_Users.Status of the number: 1 online, 0 offline, -1 not an app user. */
    static int status(long number) {
        // Reads Status for the number from the app's own table. A number with no row gives -1, and
        // only the first row is read.
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT Status FROM Horizon_Users WHERE Number=?", new String[] {String.valueOf(number)})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void onlineStatusIsLookedUpOnlyWhileSharingIsOn() throws Exception {
        long me = 447700800015L, gil = 447700800016L;
        TestContacts.add("Gil", "+" + gil);
        try (MessagingPeer peer = new MessagingPeer(AppTestSupport.server(), gil)) {
            MainActivity main = startAsUser(me, 0);
            // The peer must share its status before going online, so its push loop echoes reverse
            // pings and the app can see it as online (status 1).
            peer.sharesStatus = true;
            peer.goOnline();
            ViewContactActivity contact = openContact(main, "Gil");
            AppTestSupport.waitFor("Gil seen online", () -> status(gil) == 1);
            TextView lastSeen = contact.findViewById(ViewIds.textViewLastSeen);
            // Once the peer is seen online, the last-seen text must no longer be the unknown
            // placeholder.
            assertNotEquals(StringResources.lastSeenUnknown, lastSeen.getText().toString());

            // Gil's device goes away unnoticed: the server learns of it only when it next asks
            // that device. With sharing off the user's refresh asks nothing.
            peer.close();
            SettingsPrivacyActivity privacy = Robolectric.buildActivity(SettingsPrivacyActivity.class).setup().get();
            ((ToggleButton) privacy.findViewById(ViewIds.toggleButtonShareOnlineStatus)).setChecked(false);
            contact.findViewById(ViewIds.buttonRefreshStatus).performClick();
            AppTestSupport.idleFor(1000);
            // After a full second with sharing off, the server still has Gil online, so the
            // refresh sent no lookup.
            assertTrue(AppTestSupport.server().isOnline(gil));

            ((ToggleButton) privacy.findViewById(ViewIds.toggleButtonShareOnlineStatus)).setChecked(true);
            contact.findViewById(ViewIds.buttonRefreshStatus).performClick();
            // With sharing back on, the refresh makes the server ping the closed device. The
            // server marks Gil offline, and the app's row then drops to 0.
            AppTestSupport.waitFor("the server asking Gil's device", () -> !AppTestSupport.server().isOnline(gil));
            AppTestSupport.waitFor("Gil seen offline", () -> status(gil) == 0);
        }
    }

    /** A fix as a location provider reports it. */
    static Location fix(String provider, double latitude, double longitude, float accuracy) {
        // Both the wall-clock time and the elapsed-realtime nanos are set to now, so the fix
        // carries a current timestamp in both clocks.
        Location l = new Location(provider);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The device's location manager as a context sees it, with location permitted and both providers on. */
    static ShadowLocationManager locations(Context context) {
        // Both location permissions are granted on the application and both providers are switched
        // on. The returned shadow is what tests call simulateLocation on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    @Test
    public void aLocationFixAndTrackingFromTheMoreScreen() {
        long me = 447700800017L;
        MainActivity main = startAsUser(me, 0);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ShadowLocationManager lm = locations(more);

        more.findViewById(ViewIds.buttonSetGPS).performClick();
        AppTestSupport.idle();
        // A 20 m GPS fix after the Set GPS button; the screen rounds it to two decimals: 51.5074
        // shows "51.51" and -0.1278 shows "-0.13".
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.5074, -0.1278, 20));
        TextView latitude = more.findViewById(ViewIds.textViewGPSLatitude);
        AppTestSupport.waitFor("the fix shown", () -> latitude.getText().toString().equals("51.51"));
        assertEquals("-0.13", ((TextView) more.findViewById(ViewIds.textViewGPSLongitude)).getText().toString());

        // Tracking: each fix from either provider is kept (and goes to the node in the next request's header).
        ToggleButton tracking = more.findViewById(ViewIds.toggleButtonEnableTracking);
        tracking.performClick();
        assertTrue(tracking.isChecked());
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522, 15));
        AppTestSupport.idle();
        // With tracking on, a GPS fix is saved to the settings at once. The network fix below then
        // overwrites the longitude and sets GPSProvider, which reads 1 after that fix.
        assertEquals(48.8566f, SettingsStore.getFloat(Setting.GPSLatitude), 0.0001f);
        lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.8606, 2.3376, 10));
        AppTestSupport.idle();
        assertEquals(2.3376f, SettingsStore.getFloat(Setting.GPSLongitude), 0.0001f);
        assertEquals(1, SettingsStore.getInt(Setting.GPSProvider));

        tracking.performClick();
        assertFalse(tracking.isChecked());
        // With tracking off, this fix is ignored: the latitude stays 48.8606 from the last tracked
        // network fix.
        lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 40.4168, -3.7038, 5));
        AppTestSupport.idle();
        assertEquals(48.8606f, SettingsStore.getFloat(Setting.GPSLatitude), 0.0001f);
    }

    /** The GpsCoords payloads (latitude, longitude) the server holds for an offline user. */
    static List<String> locationsFor(long user) {
        // Queued messages without a blob, or whose decoded envelope has no GpsCoords segment, are
        // skipped. The segment holds two little-endian floats, latitude then longitude, which are
        // joined as "lat;lon".
        List<String> found = new ArrayList<>();
        for (ServerState.Stored m : AppTestSupport.state().queued(user)) {
            ByteSegment s = m.blob() == null ? null
                    : new MessageEnvelope("", ByteCipher.decode(m.blob()), false).getSegment(MessageType.GpsCoords.getCode());
            if (s != null) {
                ByteBuffer b = ByteBuffer.wrap(s.getData()).order(ByteOrder.LITTLE_ENDIAN);
                found.add(b.getFloat() + ";" + b.getFloat());
            }
        }
        return found;
    }

    /** The location messages stored in the conversations: "direction;coordinates". */
    static List<String> storedLocations() {
        List<String> rows = new ArrayList<>();
        // Rows come in _id order, so index 0 is the earliest location message.
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT Direction, Reference FROM Messages WHERE Type=? ORDER BY _id",
                new String[] {String.valueOf(MessageType.GpsCoords.getCode())})) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + ";" + c.getString(1));
            }
        }
        return rows;
    }

    @Test
    public void askForAndSendALocationInAConversation() {
        long me = 447700800018L, jo = 447700800019L;
        // Jo is provisioned but never goes online, so anything sent to Jo stays queued on the
        // server, where locationsFor reads it.
        AppTestSupport.state().provision(jo);
        MainActivity main = startAsUser(me, 0);
        ShadowLocationManager lm = locations(main);

        // Asking (the contact screens' location button): the conversation opens and finds the
        // position, which is kept in the conversation but not sent.
        MainActivity.openMessages(main, "+" + jo, ActionType.GET_LOCATION, null, null);
        MessagesActivity chat = AppTestSupport.startedActivity(main, MessagesActivity.class);
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.3676, 4.9041, 12));
        AppTestSupport.waitFor("the position kept", () -> storedLocations().size() == 1);
        // Asking keeps one row with direction 1 and coordinates starting 52.3676, and nothing is
        // queued for Jo.
        assertTrue(storedLocations().toString(), storedLocations().get(0).startsWith("1;52.3676"));
        assertTrue(locationsFor(jo).isEmpty());

        // Sending: the send menu's location option, once the user has moved on; the latest
        // precise fix is sent.
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.0907, 5.1214, 8));
        chat.findViewById(ViewIds.buttonShowMenu).performClick();
        chat.findViewById(ViewIds.buttonOptionLocation).performClick();
        AppTestSupport.waitFor("the location sent to Jo", () -> !locationsFor(jo).isEmpty());
        assertEquals("52.0907;5.1214", locationsFor(jo).get(0));
        // The server's record of the user's own latitude now holds the sent fix.
        assertEquals(52.0907f, AppTestSupport.state().user(me).latitude, 0.0001f);
    }

    @Test
    public void aFixNeedsGpsOnAndAPreciseReading() {
        long me = 447700800020L;
        startAsUser(me, 0);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ShadowLocationManager lm = locations(more);
        TextView latitude = more.findViewById(ViewIds.textViewGPSLatitude);
        String before = latitude.getText().toString();

        // GPS off: the app asks for it instead of waiting on the network provider alone.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, Set GPS shows the GPS-disabled prompt; confirming it closes the dialog.
        more.findViewById(ViewIds.buttonSetGPS).performClick();
        AppTestSupport.waitFor("the GPS prompt", () -> lastDialogTexts().contains(StringResources.gpsDisabledMessage));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();

        // A reading 100 m or more off is passed over until a precise one comes.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        more.findViewById(ViewIds.buttonSetGPS).performClick();
        AppTestSupport.idle();
        // A 100 m accuracy fix is ignored, and 1.5 seconds later the latitude text still matches
        // its earlier value. The 99 m fix after it is shown as "53.48".
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 53.4808, -2.2426, 100));
        AppTestSupport.idleFor(1500);
        assertEquals(before, latitude.getText().toString());
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 53.4808, -2.2426, 99));
        AppTestSupport.waitFor("the precise fix shown", () -> latitude.getText().toString().equals("53.48"));

        // Tracking with every provider off: the location settings are offered; declining leaves it off.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ToggleButton tracking = more.findViewById(ViewIds.toggleButtonEnableTracking);
        // With both providers off, turning tracking on offers the location settings instead.
        // Pressing the negative button leaves the toggle unchecked.
        tracking.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(more.getString(StringResourceIds.Text_Turn_On_GPS), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertFalse(tracking.isChecked());
    }
}
