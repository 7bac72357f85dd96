/*
 * Checks that confirming the logout of a secure conversation turns it back into a plain one. After
 * the logon it marks a peer's conversation private in Session and opens MessagesActivity for that
 * peer. It then taps the secure-conversation button and confirms in the dialog that asks to
 * disable security. The result is read from Session and from the dialog, which must have closed.
 * setUp and tearDown wrap the test in the support's reset and finish.
 */
package com.peltadex.android.horizoncalllibrary;

import static com.peltadex.android.horizoncalllibrary.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logout (LogoutTask): leaving a secure conversation after confirming. */
@RunWith(RobolectricTestRunner.class)
public class SecureLogoutTest {

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        finish();
    }

    @Test
    public void confirmingTheLogoutMakesTheSecureConversationPlainAgain() {
        long phone = 447700100050L;
        String peer = "447700100051";
        provision(phone);
        MainActivity main = launchMain().get();
        waitFor("logon to the node", () -> server().isOnline(phone));
        setLicenceRefusalAside();
        // Marked private before the messages screen opens, so the screen starts in the secure
        // state that the button turns off.
        Session.setConversationPrivate(peer, true);
        MainActivity.openMessages(main, peer, ActionType.MESSAGE, null, null);
        MessagesActivity messages = startedActivity(main, MessagesActivity.class);
        View secure = messages.findViewById(ViewIds.buttonSecureConversation);
        assertTrue(secure.performClick());
        idle();
        waitForDialog(messages.getString(StringResourceIds.Text_Disable_Security_Confirm));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(ViewIds.buttonConfirm).performClick());
        idle();
        assertFalse(Session.isConversationPrivate(peer));
        assertFalse(d.isShowing());
    }
}
