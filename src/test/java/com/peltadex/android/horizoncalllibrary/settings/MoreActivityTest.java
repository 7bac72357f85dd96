/*
 * Drives MoreActivity's rows after the app has started as a user: the contact rebuild and the
 * app-user check against the test server, then the country code, GPS, tracking and keyboard switch
 * rows. Each test resets state and installs TestContacts first. openMore builds the activity and
 * idles so its startup work settles. Background work is awaited with AppTestSupport.waitFor on
 * conditions polled from the database, Session and the views.
 */
package com.peltadex.android.horizoncalllibrary.settings;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.click;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.TestContacts;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.layout.MoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The legacy "More" screen. Nothing in the app opens it, so the tests open it once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
        TestContacts.install();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    static MoreActivity openMore() {
        // setup runs the activity through create, start and resume; idle then runs posted tasks
        // before any view is read.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        AppTestSupport.idle();
        return more;
    }

    /**
     * True when the Contacts table has a row with that display name; the name is bound as a query
     * parameter.
     */
    static boolean inContactTable(String name) {
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT _id FROM Contacts WHERE DisplayName=?", new String[] {name})) {
            return c.moveToFirst();
        } catch (android.database.sqlite.SQLiteException e) {
            return false; // the rebuild has dropped the table and not yet made it again
        }
    }

    @Test
    public void rebuildAndSynchronizeRowsRebuildTheContactTableAndFindAppUsers() {
        long friend = 447700600931L;
        // No account changes: features stay 0, as startAsUser sets them.
        startAsUser(447700600031L, u -> { });
        // Added to the device contacts after startup, so the app's table lacks it until the
        // rebuild.
        TestContacts.add("Fiona More", "+" + friend);
        MoreActivity more = openMore();
        View screen = more.getWindow().getDecorView();
        assertFalse(inContactTable("Fiona More"));

        click(screen, ViewIds.buttonSyncContacts);
        // Done only when the name is in the table, the button's animation has stopped and secure
        // mode is off.
        AppTestSupport.waitFor("the rebuilt table", () -> inContactTable("Fiona More")
                && screen.findViewById(ViewIds.buttonSyncContacts).getAnimation() == null && !Session.isSecureMode());
        // The friend's number is not provisioned yet, so the rebuild alone does not mark it as an
        // app user.
        assertFalse(Session.isAppUser("" + friend));

        // Once the server knows the number, Synchronize marks it as an app user.
        AppTestSupport.state().provision(friend);
        click(screen, ViewIds.buttonSynchronize);
        AppTestSupport.waitFor("the app-user check", () -> Session.isAppUser("" + friend)
                && screen.findViewById(ViewIds.buttonSynchronize).getAnimation() == null);
    }

    @Test
    public void trackingCodesPositionAndSwitchRows() {
        startAsUser(447700600032L, u -> { });
        LocationManager lm = (LocationManager) Session.getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and a fix fed in before the screen opens, so the GPS row has a location
        // to show.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        MoreActivity more = openMore();
        View screen = more.getWindow().getDecorView();

        // Country and area code: shown, and the row's dialog shows them read-only.
        assertEquals("44", text(screen, ViewIds.textViewCountryCode));
        click(screen, ViewIds.tableRowCountryCode);
        Dialog codes = ShadowDialog.getLatestDialog();
        EditText country = codes.findViewById(ViewIds.editTextValue);
        assertEquals("44", country.getText().toString());
        // The country field is disabled; confirming leaves 44 stored as the country code.
        assertFalse(country.isEnabled());
        codes.findViewById(ViewIds.buttonConfirm).performClick();
        assertEquals(44, SettingsStore.getInt(Setting.CountryCode));

        // One GPS fix, shown.
        click(screen, ViewIds.buttonSetGPS);
        // Latitude 48.8566 is shown rounded to two places, 48.86.
        AppTestSupport.waitFor("the fix shown", () -> "48.86".equals(text(screen, ViewIds.textViewGPSLatitude)));

        // Tracking: updates at the interval the server sent (metres between updates).
        ToggleButton tracking = screen.findViewById(ViewIds.toggleButtonEnableTracking);
        assertTrue(tracking.isShown());
        tracking.performClick();
        // The stored interval is 60, and the GPS request uses it as the minimum distance in
        // metres, 60f.
        assertEquals(SettingsStore.getInt(Setting.TrackingUpdateInterval), 60);
        assertEquals(60f, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0);
        tracking.performClick();
        // Toggling tracking off removes every GPS location request.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // With location off the system settings are offered; declining leaves tracking off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, turning tracking on shows a dialog instead of requesting
        // updates.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tracking.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button declines; after idling the toggle must be unchecked again.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertFalse(tracking.isChecked());

        // A switch row is stored.
        click(screen, ViewIds.toggleButtonHideKeyboardOnSendMessage);
        assertTrue(SettingsStore.getBoolean(Setting.HideKeyboardOnSendMessage));
    }
}
