/*
 * Drives the credit-transfer dialog from two screens and checks the balances that the server's
 * state records for both users. Each test starts a user with a set balance and opens the transfer
 * action. transfer then fills and confirms the latest dialog, and the assertions read both
 * accounts from AppTestSupport.state(). Balances are held in hundredths: a typed "2.50" moves 250,
 * and a balance of 1750 shows as "17.50".
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.TestContacts;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Credit transfer to another user, from the contact screen and from the conversation, through the node. */
@RunWith(RobolectricTestRunner.class)
public class CreditTransferJobsTest {
    /**
     * Base numbers; each test adds its own offset (1 or 2), so the two tests never use the same
     * pair of accounts.
     */
    static final long ME = 447700600120L, FRIEND = 447700600620L;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        TestContacts.install();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /** Enters the amount in the transfer dialog showing and confirms. */
    static Dialog transfer(String amount) {
        // Works on whatever dialog opened last, so the caller must have opened the transfer dialog
        // just before. A second call while that dialog is still open types into the same dialog
        // again.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ViewIds.editTextValue)).setText(amount);
        d.findViewById(ViewIds.buttonConfirm).performClick();
        // Lets the confirm's posted work run, so the toast, the refusal dialog or the node request
        // has happened before the caller checks.
        AppTestSupport.idle();
        return d;
    }

    @Test
    public void transferFromTheContactScreenMovesCreditToTheFriend() {
        long me = ME + 1, friend = FRIEND + 1;
        AppTestSupport.state().provision(friend);
        TestContacts.add("Fay Friend", "+" + friend);
        MainActivity main = startAsUser(me, u -> u.balance = 2000);
        MainActivity.selectTab(1);
        // The contact is opened only after the friend is known as an app user and is shown with
        // the trailing asterisk in the contacts tab.
        AppTestSupport.waitFor("the friend known as an app user", () -> Session.isAppUser("" + friend));
        ContactsJobsTest.pollingAlarm(main);
        AppTestSupport.waitFor("the friend marked", () -> ContactsJobsTest.shownOnReturn(main, "Fay Friend*"));
        ViewContactActivity contact = ContactsJobsTest.open(main, "Fay Friend");
        ListView numbers = contact.findViewById(ViewIds.listViewNumbers);
        // Builds the first number row from the adapter and clicks it, which is what shows the
        // transfer button checked next.
        View row = numbers.getAdapter().getView(0, null, numbers);
        row.performClick();
        AppTestSupport.idle();
        View button = contact.findViewById(ViewIds.buttonTransferCredit);
        assertTrue(button.isShown());
        button.performClick();
        AppTestSupport.idle();

        // An empty amount is refused on the device: a toast shows and the same dialog stays open,
        // so the next transfer call types into it again.
        Dialog d = transfer("");
        assertEquals(StringResources.creditAmountEmpty, ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        transfer("2.50");
        // 2000 minus 250 leaves 1750 for the sender. The formatted balance "17.50" is polled
        // separately because it changes after the server's record does.
        AppTestSupport.waitFor("the credit moved", () -> AppTestSupport.state().user(friend).balance == 250);
        assertEquals(1750, AppTestSupport.state().user(me).balance);
        AppTestSupport.waitFor("the new balance", () -> "17.50".equals(CallRouter.chargeCalculator.getFormattedBalance()));

        // More than the balance: the node refuses it, and the user is told.
        button.performClick();
        AppTestSupport.idle();
        // "40" is 4000 hundredths, more than the 1750 left, so both balances must stay as they
        // were and a dialog starting with the top-up text must show.
        transfer("40");
        AppTestSupport.waitForDialog(StringResources.topUpPrefix);
        assertEquals(1750, AppTestSupport.state().user(me).balance);
        assertEquals("17.50", CallRouter.chargeCalculator.getFormattedBalance());
    }

    @Test
    public void transferFromTheConversationMovesCreditToThePeer() {
        long me = ME + 2, friend = FRIEND + 2;
        AppTestSupport.state().provision(friend);
        MainActivity main = startAsUser(me, u -> u.balance = 300);
        MainActivity.openMessages(main, "+" + friend, ActionType.MESSAGE, null, null);
        MessagesActivity chat = AppTestSupport.startedActivity(main, MessagesActivity.class);
        View option = chat.findViewById(ViewIds.linearLayoutOptionTransfer);
        // The transfer option may sit behind the conversation menu, so the menu button is pressed
        // only when the option is not already shown.
        if (!option.isShown()) {
            chat.findViewById(ViewIds.buttonMenu).performClick();
            AppTestSupport.idle();
        }
        assertTrue(option.isShown());
        option.performClick();
        AppTestSupport.idle();
        transfer("1");
        // Transferring "1" moves 100 hundredths: 300 becomes 200 for the sender, and the peer gets
        // 100.
        AppTestSupport.waitFor("the credit moved", () -> AppTestSupport.state().user(friend).balance == 100);
        assertEquals(200, AppTestSupport.state().user(me).balance);
    }
}
