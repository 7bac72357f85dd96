/*
 * Drives the three settings screens reached from the settings tab under Robolectric. It checks
 * that each toggle or dialog entry lands in SettingsStore and is shown again when its screen is
 * reopened. Each test signs a user in with startAsUser and opens the main settings screen through
 * openSettings. From there it clicks a row to reach the call or privacy screen, and picks up each
 * new activity from its parent with AppTestSupport.startedActivity. The call and privacy tests
 * also read what the node recorded for the user, through RoutingHelper and AppTestSupport.state.
 */
package com.peltadex.android.horizoncalllibrary.settings;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.click;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsCallActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsMainActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsPrivacyActivity;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens behind the settings tab's Settings row: main, call and privacy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /**
     * Selects tab 3 and idles the looper so the tab's views exist before the Settings row is
     * clicked. It returns the SettingsMainActivity that click started, so a test can call it again
     * after finishing an earlier one.
     */
    static SettingsMainActivity openSettings(MainActivity main) {
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        click(main.getWindow().getDecorView(), ViewIds.tableRowSettings);
        return AppTestSupport.startedActivity(main, SettingsMainActivity.class);
    }

    /**
     * The cast is unchecked, so id must name a ToggleButton on a's layout: a missing view throws
     * NullPointerException and another view type throws ClassCastException.
     */
    static boolean checked(Activity a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void mainScreenTogglesAreStoredAndShownAgain() {
        MainActivity main = startAsUser(447700600011L, u -> { });
        SettingsMainActivity settings = openSettings(main);
        // The toggle starts unchecked for a new user, and one click both checks it and writes true
        // to the store, with no separate save step.
        assertFalse(checked(settings, ViewIds.toggleButtonHideKeyboardOnSendMessage));
        settings.findViewById(ViewIds.toggleButtonHideKeyboardOnSendMessage).performClick();
        assertTrue(SettingsStore.getBoolean(Setting.HideKeyboardOnSendMessage));
        // Reopening builds a new activity, so the checked state asserted next must come from
        // SettingsStore, not from the old view.
        settings.finish();
        settings = openSettings(main);
        assertTrue(checked(settings, ViewIds.toggleButtonHideKeyboardOnSendMessage));
    }

    @Test
    public void callScreenTakesAGpsFixCountryCodeAndQualityChoice() {
        // AUTO_QUALITY is set on the account before sign-in. The quality toggle below is read in
        // its current state, so the test does not rest on the default this flag gives.
        MainActivity main = startAsUser(447700600012L, u -> u.features = AccountSupport.AUTO_QUALITY);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and a position is simulated before the call screen opens, so
        // the location manager already holds one when the GPS button is pressed.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        SettingsMainActivity settings = openSettings(main);
        click(settings.getWindow().getDecorView(), ViewIds.tableRowCallSettings);
        SettingsCallActivity call = AppTestSupport.startedActivity(settings, SettingsCallActivity.class);

        click(call.getWindow().getDecorView(), ViewIds.buttonSetGPS);
        // The position is shown to two decimals, so 51.5074 becomes 51.51 and -0.1278 becomes
        // -0.13. waitFor is needed because the text appears only after the location is handled.
        AppTestSupport.waitFor("the fix shown", () -> "51.51".equals(text(call.getWindow().getDecorView(), ViewIds.textViewGPSLatitude)));
        assertEquals("-0.13", text(call.getWindow().getDecorView(), ViewIds.textViewGPSLongitude));
        // The stored value keeps float precision and is compared within 1e-4, unlike the rounded
        // text.
        assertEquals(51.5074f, SettingsStore.getFloat(Setting.GPSLatitude), 1e-4);
        // A request to the node for this user's number comes before the node's record of the
        // user's latitude and longitude is read, and that record must match the simulated
        // position.
        RoutingHelper.fetchTransactionIds(new Long[] {447700600012L});
        assertEquals(51.5074f, AppTestSupport.state().user(447700600012L).latitude, 1e-4);
        assertEquals(-0.1278f, AppTestSupport.state().user(447700600012L).longitude, 1e-4);

        // The dialog's first field takes the country code and the second takes the area code.
        click(call.getWindow().getDecorView(), ViewIds.buttonSetCountryCode);
        Dialog codes = ShadowDialog.getLatestDialog();
        ((EditText) codes.findViewById(ViewIds.editTextValue)).setText("1");
        ((EditText) codes.findViewById(ViewIds.editTextValue2)).setText("21");
        codes.findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.idle();
        // Area code 21 is refused: a toast says it is too short and the dialog stays open, so the
        // same dialog is filled again below.
        assertEquals("Area code too short", ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isShowing());
        ((EditText) codes.findViewById(ViewIds.editTextValue2)).setText("212");
        codes.findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.idle();
        // Once 212 is accepted, both parts are stored as ints (country 1, area 212) and the call
        // screen's area-code text updates at once.
        assertEquals(1, SettingsStore.getInt(Setting.CountryCode));
        assertEquals(212, SettingsStore.getInt(Setting.AreaCode));
        assertEquals("212", text(call.getWindow().getDecorView(), ViewIds.textViewAreaCode));

        // The state is read first so the test holds whichever way the toggle starts. A click must
        // store the opposite value, and a reopened screen must show it.
        boolean quality = checked(call, ViewIds.toggleButtonAutoQualityAdjustment);
        click(call.getWindow().getDecorView(), ViewIds.toggleButtonAutoQualityAdjustment);
        assertEquals(!quality, SettingsStore.getBoolean(Setting.EnableAutomaticQualitySwitching));
        call.finish();
        click(settings.getWindow().getDecorView(), ViewIds.tableRowCallSettings);
        // A fresh call screen proves that both the quality choice and the country code are loaded
        // back from the store.
        SettingsCallActivity again = AppTestSupport.startedActivity(settings, SettingsCallActivity.class);
        assertEquals(!quality, checked(again, ViewIds.toggleButtonAutoQualityAdjustment));
        assertEquals("1", text(again.getWindow().getDecorView(), ViewIds.textViewCountryCode));
    }

    @Test
    public void privacyChoicesAreStoredAndTheNodeSeesTheStatusChoice() {
        long me = 447700600013L;
        MainActivity main = startAsUser(me, u -> { });
        SettingsMainActivity settings = openSettings(main);
        click(settings.getWindow().getDecorView(), ViewIds.tableRowPrivacySettings);
        SettingsPrivacyActivity privacy = AppTestSupport.startedActivity(settings, SettingsPrivacyActivity.class);
        // Sharing online status is on for a new user.
        assertTrue(checked(privacy, ViewIds.toggleButtonShareOnlineStatus));
        // the app logs on afresh two seconds after it opens: the node pings it on the push socket
        AppTestSupport.waitFor("the node to see the app online", () -> Arrays.equals(new long[] {me}, RoutingHelper.fetchTransactionIds(new Long[] {me})));

        // These three clicks turn off online status, typing-and-seen status and SMS capture, and
        // each choice is written to SettingsStore at once.
        click(privacy.getWindow().getDecorView(), ViewIds.toggleButtonShareOnlineStatus);
        click(privacy.getWindow().getDecorView(), ViewIds.toggleButtonSendTypingStatus);
        click(privacy.getWindow().getDecorView(), ViewIds.toggleButtonCaptureSMS);
        assertFalse(SettingsStore.getBoolean(Setting.ShareOnlineStatus));
        assertFalse(SettingsStore.getBoolean(Setting.SendTypingAndSeen));
        assertFalse(SettingsStore.getBoolean(Setting.CaptureSMS));
        // With sharing off, the same request that returned this user's number now returns a single
        // 0, so the node applies the choice.
        assertArrayEquals(new long[] {0}, RoutingHelper.fetchTransactionIds(new Long[] {me}));

        privacy.finish();
        click(settings.getWindow().getDecorView(), ViewIds.tableRowPrivacySettings);
        SettingsPrivacyActivity again = AppTestSupport.startedActivity(settings, SettingsPrivacyActivity.class);
        // The reopened privacy screen reads all three choices back from the store as off.
        assertFalse(checked(again, ViewIds.toggleButtonShareOnlineStatus));
        assertFalse(checked(again, ViewIds.toggleButtonSendTypingStatus));
        assertFalse(checked(again, ViewIds.toggleButtonCaptureSMS));
    }
}
