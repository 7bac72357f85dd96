/*
 * Tests ContactChecker under Robolectric against the test server. Contact numbers are split into
 * semicolon-joined batches. A run with both flags set ends in a dialog: either the count of app
 * users found or a server error. Each test resets AppTestSupport first and finishes it afterwards,
 * so provisioned users and installed contacts don't carry over between tests.
 */
package com.peltadex.android.horizoncalllibrary.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.TestContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app-user check (ContactChecker) against the stand-in server, as the settings button runs it. */
@RunWith(RobolectricTestRunner.class)
public class ContactCheckerTest {
    /**
     * FIRST and LAST become app users and are added first and last among the contacts, so a user
     * who lands in the second batch has to be counted too.
     */
    static final long ME = 447700500101L, FIRST = 447700500102L, LAST = 447700500103L;

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /**
     * A plain Activity, built and set up, serves as the Context for the checker and for the dialog
     * it shows.
     */
    static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void numbersGoInBatchesOf250AndUsersFoundInEveryBatchAreCounted() {
        AppTestSupport.state().provision(FIRST);
        AppTestSupport.state().provision(LAST);
        AppTestSupport.provision(ME);
        TestContacts.install();
        TestContacts.add("First Friend", "+" + FIRST);
        // With these 300 numbers, 303 contacts are added in all, but the batches below hold 302
        // numbers, so one of the added numbers is left out.
        for (int i = 0; i < 300; i++) {
            TestContacts.add("Other " + i, "+44 7700 51" + String.format("%04d", i));
        }
        TestContacts.add("Short Number", "12345");
        TestContacts.add("Last Friend", "+" + LAST);
        Activity screen = screen();
        String[] batches = new ContactChecker(screen, false, false).getContactNumbers();
        assertEquals(2, batches.length);
        // Splitting on ";" counts the numbers in a batch: 250 go in the first and the remaining 52
        // in the second.
        assertEquals(250, batches[0].split(";").length);
        assertEquals(52, batches[1].split(";").length);

        // Given no arguments, executeTask runs the whole check. The awaited text is the
        // Text_Users_Found format filled with 2 and the app name.
        new ContactChecker(screen, true, true).executeTask(new String[0]);
        AppTestSupport.waitForDialog(String.format(screen.getString(StringResourceIds.Text_Users_Found), 2, Session.appName));
        assertTrue(Session.isAppUser("" + FIRST) && Session.isAppUser("" + LAST));
    }

    @Test
    public void aRefusedAccountIsReportedAsAServerError() {
        // Raising the pin by one stops the app's credentials matching the server's, so the account
        // is refused and Error_Server_Error is shown.
        AppTestSupport.provision(ME).pin += 1;
        TestContacts.install();
        TestContacts.add("Some One", "+44 7700 500199");
        Activity screen = screen();
        new ContactChecker(screen, true, true).executeTask(new String[0]);
        AppTestSupport.waitForDialog(screen.getString(StringResourceIds.Error_Server_Error));
    }
}
