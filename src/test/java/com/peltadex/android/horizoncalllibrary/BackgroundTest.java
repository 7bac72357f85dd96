/*
 * Drives the app's background start-up through Robolectric against the server stub. Each test
 * provisions its own number and sets off a start, either a boot broadcast or a launch of the main
 * screen. It then polls with waitFor until the stub reports the logon, and asserts on settings,
 * the alarm and static CallManager state. Network and contact changes are simulated by changing
 * what the app can see, then firing the broadcast or content notification it listens for.
 * setNetwork swaps the shadowed active network and TestContacts holds the contacts. setUp and
 * tearDown wrap every test in the support's reset and finish.
 */
package com.peltadex.android.horizoncalllibrary;

import static com.peltadex.android.horizoncalllibrary.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.ServerState;

/** A registered user's launch, the node logon and push socket, and what restarts it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        finish();
    }

    /**
     * Swaps the active network seen through ConnectivityManager: true installs a connected Wi-Fi
     * NetworkInfo, and false installs none, which is how a phone with no connection reports
     * itself. It sends no broadcast, so callers send CONNECTIVITY_ACTION themselves.
     */
    private static void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Boot: BootReceiver clears the licence result and starts CallManager, which logs on, arms the polling alarm and runs AppService. */
    @Test
    public void bootStartsTheServiceWhichLogsOnAndArmsThePollingAlarm() {
        long phone = 447700100031L;
        provision(phone);
        // Set to true first so the later assertFalse proves the receiver cleared it, rather than
        // the flag never having been set.
        SettingsStore.setBoolean(Setting.LicenceCheckSuccessful, true);
        new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(SettingsStore.getBoolean(Setting.LicenceCheckSuccessful));
        // The licence flag is checked before any started service runs, so its clearing is shown to
        // happen in the receiver itself.
        runStartedServices();
        assertTrue(CallManager.isServiceRunning());
        assertTrue("the first alarm ran AppService", ranService(AppService.class));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // 5 * 60 * 1000 = 300000 ms, a five-minute repeat interval on the next scheduled alarm.
        assertEquals(5 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        waitFor("logon to the node", () -> server().isOnline(phone));
        assertTrue(CallManager.isRegistrationRunning());
    }

    /** Losing the network parks the loop; its return (ConnectivityReceiver) and a Wi-Fi state change (WifiStateReveiver) log on again. */
    @Test
    public void networkChangesMakeTheLoopLogOnAgain() {
        long phone = 447700100032L;
        provision(phone);
        launchMain();
        waitFor("logon to the node", () -> server().isOnline(phone));
        waitFor("the launch's refresh", () -> SettingsStore.getBooleanByKey(Setting.RegisterRefreshCompleted));
        // Counted before the network drops so the next assertion can show no logon happened while
        // offline, and the later wait can detect the new one.
        int before = state().user(phone).registrations;
        setNetwork(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reads CallRouter.chargeCalculator's private statusCode by reflection, as the test has no
        // other view of the loop, and waits for it to hold 1.
        waitFor("the loop to see no network", () -> org.robolectric.util.ReflectionHelpers.<Integer>getField(CallRouter.chargeCalculator, "statusCode") == 1);
        assertEquals(before, state().user(phone).registrations);
        setNetwork(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("a new logon", () -> state().user(phone).registrations > before);
        assertTrue(server().isOnline(phone));

        // Re-read because the network's return already raised the count; only a logon after this
        // point counts for the Wi-Fi change.
        int after = state().user(phone).registrations;
        new WifiStateReveiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("android.net.wifi.WIFI_STATE_CHANGED"));
        waitFor("a logon after the Wi-Fi change", () -> state().user(phone).registrations > after);
    }

    /** A contact added on the phone (NetworkTypeObserver) marks the contacts for a check, which the next resume runs once. */
    @Test
    public void aNewPhoneContactLeadsToOneContactCheck() {
        long phone = 447700100037L;
        // Installed before provisioning and launch so every contacts query the app makes reaches
        // this provider.
        TestContacts.install();
        provision(phone);
        org.robolectric.android.controller.ActivityController<com.peltadex.android.horizoncalllibrary.layout.MainActivity> main = launchMain();
        waitFor("logon to the node", () -> server().isOnline(phone));
        assertFalse(CallManager.contactsSynced);
        TestContacts.add("Bob", "+447700100038");
        // TestContacts.add writes straight to its database, not through the resolver, so nothing
        // notifies observers until this call.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(android.provider.ContactsContract.Contacts.CONTENT_URI, null);
        waitFor("the change seen", () -> CallManager.contactsSynced);
        // 1 because Bob is the only contact added.
        assertEquals(1, CallManager.phoneContactCount);
        assertFalse(Session.isContactSyncDone());
        // The pause and resume of the main screen is what runs the pending check; the two
        // assertions after it show the sync done and the pending flag cleared.
        main.pause().resume();
        assertTrue(Session.isContactSyncDone());
        assertFalse(CallManager.contactsSynced);
    }
}
