/*
 * Tests three checks that stand in front of a call or a top-up: an account flagged to top up first
 * is offered the top-up screen instead of the call, a balance gate stops calls except to listed
 * free numbers, and top-up is refused inside server-sent GPS zones, with the refusal reported as
 * an event on the node. Each test starts the app as a user shaped by a lambda and clears the
 * record of screens started so far. It then acts through the dialpad or the account tab, waits for
 * a dialog by its text and checks which screen was opened.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.click;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.settings.AccountSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gates in front of calls and top-up: must top up first, out of credit, and the top-up geo-fence. */
@RunWith(RobolectricTestRunner.class)
public class CreditGatesTest {
    static final long ME = 447700600110L;

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /** Types the number on the dialpad and presses call. */
    static void dial(MainActivity main, String digits) {
        // The dialpad is tab 0; idling lets the tab switch settle before any key is pressed.
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        for (char c : digits.toCharArray()) {
            // Only '+' and the digits 0 to 9 are expected: '+' comes from a long press on 0, and
            // each digit indexes KEYS by its offset from '0', so "07" presses KEYS[0] and then
            // KEYS[7].
            if (c == '+') {
                main.findViewById(ViewIds.button0).performLongClick();
            } else {
                main.findViewById(CallJobsTest.KEYS[c - '0']).performClick();
            }
        }
        main.findViewById(ViewIds.tabDialpadCall).performClick();
        AppTestSupport.idle();
    }

    /** The activity of the class the app started since the last look, or null; others are dropped. */
    static Intent started(Activity from, Class<?> type) {
        Intent found = null;
        // The loop drains every queued start and keeps the first match, so the next call sees only
        // screens started after this one.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    static Dialog dialogSaying(String text) {
        // The dialog is looked up a second time because the wait's condition yields only a
        // boolean, not the dialog it found.
        AppTestSupport.waitFor("the message \"" + text + "\"", () -> AppTestSupport.shownDialogWith(text) != null);
        return AppTestSupport.shownDialogWith(text);
    }

    @Test
    public void mustTopUpFirstOffersTopUpInsteadOfTheCall() {
        MainActivity main = startAsUser(ME + 1, u -> u.features = AccountSupport.VOUCHER);
        // Set by registration for accounts that must buy credit before use; the node's balance is 0.
        SettingsStore.setBoolean(Setting.MustTopUpBeforeUsing, true);
        // Object's class name matches no screen, so this call only empties the queue of starts
        // made while the app came up.
        started(main, Object.class);
        dial(main, "07700699111");
        Dialog prompt = dialogSaying(StringResources.topUpPrompt);
        assertNull(started(main, CallActivity.class));
        prompt.findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.idle();
        assertNotNull(started(main, SelectTopUpActivity.class));
    }

    @Test
    public void outOfCreditStopsTheCallUnlessTheNumberIsFree() {
        MainActivity main = startAsUser(ME + 2, u -> {
            u.minimumBalance = 10;
            u.freeNumbers = "447700699222";
        });
        started(main, Object.class);
        dial(main, "07700699112");
        dialogSaying(StringResources.outOfCreditMessage).dismiss();
        assertNull(started(main, CallActivity.class));

        // The long press comes before the second dial so the dialpad does not still hold the
        // refused number when the free one is typed.
        main.findViewById(ViewIds.tabDialpadDelete).performLongClick();
        dial(main, "+447700699222");
        // The free number is stored without '+', yet the number typed with '+' passes the gate.
        assertEquals("+447700699222", started(main, CallActivity.class).getStringExtra("PhoneNumber"));
    }

    @Test
    public void topUpIsRefusedInsideAServerSentZoneAndTheNodeIsTold() {
        long me = ME + 3;
        MainActivity main = startAsUser(me, u -> {
            u.features = AccountSupport.VOUCHER;
            u.gpsZones = "[51.5074,-0.1278,5],[40.7128,-74.0060,10]";
        });
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This fix lies about 2.4 km from the first zone's centre, so the tap on the top-up row
        // below is refused.
        shadowOf(lm).simulateLocation(fix(51.52, -0.10));
        started(main, Object.class);
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        click(main.getWindow().getDecorView(), ViewIds.tableRowTopUp);
        dialogSaying(StringResources.geoFenceRefusedMessage).findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.waitFor("the refusal at the node", () -> "GeoFenceRefused".equals(AppTestSupport.state().user(me).lastEvent));
        assertNull(started(main, VoucherTopUpActivity.class));

        // This fix is far from both zone centres, so the same tap now opens the voucher screen.
        shadowOf(lm).simulateLocation(fix(48.8566, 2.3522));
        click(main.getWindow().getDecorView(), ViewIds.tableRowTopUp);
        AppTestSupport.waitFor("the voucher screen", () -> started(main, VoucherTopUpActivity.class) != null);
    }

    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // An accuracy and the current time give the fix the fields a real GPS reading carries.
        l.setAccuracy(15);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
