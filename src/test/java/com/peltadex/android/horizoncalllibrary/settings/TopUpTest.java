/*
 * Exercises credit top-up: which screen the top-up row opens for the feature flags the node sends,
 * and how vouchers, the web page, Google Play and mobile money change the balance. Flags are set
 * on the node's user through startAsUser, or changed later and picked up by a Sync logon. Outcomes
 * are checked in the message dialogs through acknowledge, in the node's user record, in
 * SettingsStore and in CallRouter.chargeCalculator's formatted balance. setUp resets both
 * AppTestSupport and StandInPlayStore, so products, purchases and payments do not carry over
 * between tests.
 */
package com.peltadex.android.horizoncalllibrary.settings;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.click;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.dialogText;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.EcocashTopupActivity;
import com.peltadex.android.horizoncalllibrary.layout.GoogleInAppPurchasesActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.SelectTopUpActivity;
import com.peltadex.android.horizoncalllibrary.layout.VoucherTopUpActivity;
import com.peltadex.android.horizoncalllibrary.layout.WebViewActivity;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import com.android.billingclient.api.StandInPlayStore;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerState;

/** Credit top-up: the method the server's flags allow, vouchers, the web page, Google Play and mobile money. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
        // StandInPlayStore keeps its own purchase state, so it is cleared here along with the app
        // state.
        StandInPlayStore.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /** The settings tab's top-up row. */
    static void tapTopUpRow(MainActivity main) {
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        click(main.getWindow().getDecorView(), ViewIds.tableRowTopUp);
    }

    /** Presses OK on the message showing, after checking it says what is expected. */
    static void acknowledge(String expected) {
        // Waits until the latest dialog's text contains expected, then presses its confirm button.
        // If the message never appears, waitFor fails with the quoted text in its description.
        AppTestSupport.waitFor("the message \"" + expected + "\"", () -> dialogText().contains(expected));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.idle();
    }

    static boolean shown(Activity a, int id) {
        // Only VISIBLE counts as shown, so both INVISIBLE and GONE count as hidden.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void oneMethodOpensDirectlyAndSeveralAreOfferedAsTheServerAllows() {
        long me = 447700600101L;
        // With VOUCHER as the only allowed method, the row and the main-screen button behave
        // differently, as checked below.
        MainActivity main = startAsUser(me, u -> u.features = AccountSupport.VOUCHER);
        // The main screen's top-up button always offers the choice (it is hidden once a screen has covered the main one).
        click(main.getWindow().getDecorView(), ViewIds.buttonTopUp);
        SelectTopUpActivity select = AppTestSupport.startedActivity(main, SelectTopUpActivity.class);
        click(select.getWindow().getDecorView(), ViewIds.buttonSendVoucher);
        // From the choice screen, the voucher button opens the voucher screen.
        AppTestSupport.startedActivity(select, VoucherTopUpActivity.class).finish();
        AppTestSupport.closeFinishing();
        tapTopUpRow(main);
        // With one allowed method, the top-up row skips the choice screen and opens the voucher
        // screen directly.
        AppTestSupport.startedActivity(main, VoucherTopUpActivity.class).finish();

        // The server also allows Google Play and the web top-up; the app learns it at its next logon.
        ServerState.User u = AppTestSupport.state().user(me);
        // VOUCHER together with IN_APP allows both methods, and globalPhoneCredit enables the web
        // top-up.
        u.features = AccountSupport.VOUCHER | AccountSupport.IN_APP;
        u.globalPhoneCredit = true;
        click(main.getWindow().getDecorView(), ViewIds.toggleButtonOptions);
        click(main.getWindow().getDecorView(), ViewIds.buttonSync);
        // Both stored flags must be true before the row is tapped again, so the tap comes after
        // the Sync logon has been handled.
        AppTestSupport.waitFor("the new flags", () -> SettingsStore.getBoolean(Setting.AllowInAppPurchases)
                && SettingsStore.getBoolean(Setting.UsesGlobalPhoneCredit));
        tapTopUpRow(main);
        select = AppTestSupport.startedActivity(main, SelectTopUpActivity.class);
        assertTrue(shown(select, ViewIds.buttonGoogleInAppPurchases));
        assertTrue(shown(select, ViewIds.buttonSendVoucher));
        assertTrue(shown(select, ViewIds.buttonInstantTopUp));
        // Ecocash is not among the allowed methods, so its button is hidden.
        assertTrue(!shown(select, ViewIds.buttonEcocash));
        click(select.getWindow().getDecorView(), ViewIds.buttonGoogleInAppPurchases);
        AppTestSupport.startedActivity(select, GoogleInAppPurchasesActivity.class).finish();
        // After the Google Play choice, the choice screen finishes itself.
        assertTrue(select.isFinishing());
    }

    @Test
    public void voucherIsCreditedOnceAndBadOrMissingCodesAreRefused() {
        long me = 447700600102L;
        // The voucher is registered at the node before sign-in and is worth 500 hundredths.
        AppTestSupport.state().addVoucher("600102600102", 500);
        MainActivity main = startAsUser(me, u -> u.features = AccountSupport.VOUCHER);
        tapTopUpRow(main);
        VoucherTopUpActivity voucher = AppTestSupport.startedActivity(main, VoucherTopUpActivity.class);
        View screen = voucher.getWindow().getDecorView();
        EditText code = screen.findViewById(ViewIds.editTextVoucherCode);
        assertEquals("0.00", text(screen, ViewIds.textViewCurrentBalanceAmount));

        // The dash and space are accepted, since this entry is credited as the registered
        // 600102600102.
        code.setText("6001-0260 0102");
        click(screen, ViewIds.buttonTopUp);
        // 500 hundredths is reported as 5.00. The screen's balance then updates and the code field
        // is cleared.
        acknowledge("5.00 added, balance 5.00");
        assertEquals(500, AppTestSupport.state().user(me).balance);
        assertEquals("5.00", text(screen, ViewIds.textViewCurrentBalanceAmount));
        assertEquals("", code.getText().toString());

        // A second use of the same code is refused with the same message as an unknown code, and
        // the balance stays at 500.
        code.setText("600102600102");
        click(screen, ViewIds.buttonTopUp);
        acknowledge("The voucher is not valid or was used");
        code.setText("999999999999");
        click(screen, ViewIds.buttonTopUp);
        acknowledge("The voucher is not valid or was used");
        // An empty code gets the app's own format error from its string resources.
        code.setText("");
        click(screen, ViewIds.buttonTopUp);
        acknowledge(voucher.getString(StringResourceIds.Error_Invalid_Voucher_Format));
        assertEquals(500, AppTestSupport.state().user(me).balance);
        // The app's own balance agrees with the node's record.
        assertEquals("5.00", CallRouter.chargeCalculator.getFormattedBalance());
    }

    @Test
    public void webTopUpPageIsTheUsersGlobalPhoneCreditPage() throws IOException {
        long me = 447700600103L;
        MainActivity main = startAsUser(me, u -> u.globalPhoneCredit = true);
        tapTopUpRow(main);
        WebViewActivity web = AppTestSupport.startedActivity(main, WebViewActivity.class);
        String url = WebPagesTest.loadedUrl(web);
        // The loaded page's cli parameter carries the user's number, and the fetched page's title
        // names it with a plus sign.
        assertEquals("https://localhost:8443/gpc?cli=" + me, url);
        assertEquals("Top-up +" + me, WebPagesTest.title(WebPagesTest.fetch(url)));
    }

    @Test
    public void googlePlayPurchaseIsCreditedOnlyOncePaid() {
        long me = 447700600104L;
        // One product worth 500 is offered, so the list shows exactly that entry.
        AppTestSupport.state().addProduct("credit_500", 500);
        MainActivity main = startAsUser(me, u -> u.features = AccountSupport.IN_APP);
        tapTopUpRow(main);
        GoogleInAppPurchasesActivity store = AppTestSupport.startedActivity(main, GoogleInAppPurchasesActivity.class);
        View screen = store.getWindow().getDecorView();
        ListView products = screen.findViewById(ViewIds.listViewProducts);
        assertEquals(1, products.getAdapter().getCount());
        assertEquals("credit_500", products.getAdapter().getItem(0));

        // Pressing purchase before any product is picked only asks the user to pick a package.
        click(screen, ViewIds.buttonPurchase);
        acknowledge(store.getString(StringResourceIds.Text_Purchase_Package));
        // This click selects the one product for the purchases below.
        products.performItemClick(products.getChildAt(0), 0, 0);

        // Nobody paid: the store reports the flow cancelled, and no credit is given.
        click(screen, ViewIds.buttonPurchase);
        // An unpaid purchase fails: the balance stays at 0 and nothing is left owned.
        acknowledge(store.getString(StringResourceIds.Text_Top_Up_Failed));
        assertEquals(0, AppTestSupport.state().user(me).balance);
        assertTrue(StandInPlayStore.ownedPurchases().isEmpty());

        // payNextPurchase makes the next purchase flow succeed.
        StandInPlayStore.payNextPurchase();
        click(screen, ViewIds.buttonPurchase);
        acknowledge("5.00 added, balance 5.00");
        assertEquals(500, AppTestSupport.state().user(me).balance);
        assertEquals("5.00", CallRouter.chargeCalculator.getFormattedBalance());
        // The purchase is consumed some time after the credit, hence the wait; afterwards no
        // pending purchases are flagged.
        AppTestSupport.waitFor("the purchase consumed", () -> StandInPlayStore.ownedPurchases().isEmpty());
        assertTrue(!SettingsStore.getBoolean(Setting.HasPendingGooglePurchases));
    }

    @Test
    public void mobileMoneyIsAskedOfTheWalletAndCreditedOnceApproved() {
        long me = 447700600105L;
        MainActivity main = startAsUser(me, u -> u.features = AccountSupport.VOUCHER);
        // Opened as the top-up row does in builds whose topup_type is ECOCASH (this build's is VOUCHER).
        EcocashTopupActivity ecocash = Robolectric.buildActivity(EcocashTopupActivity.class).setup().get();
        View screen = ecocash.getWindow().getDecorView();
        // The third amount button asks the wallet for 5.00, and nothing is credited until the
        // payment is approved.
        click(screen, ViewIds.buttonDenom3);
        acknowledge("Approve the payment of 5.00 on your phone");
        assertEquals(0, AppTestSupport.state().user(me).balance);

        // Approval at the node credits 500, and the app learns the new balance only through a Sync
        // logon.
        assertEquals(500, AppTestSupport.state().approveMobileMoney(me));
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        click(main.getWindow().getDecorView(), ViewIds.toggleButtonOptions);
        click(main.getWindow().getDecorView(), ViewIds.buttonSync);
        AppTestSupport.waitFor("the new balance", () -> "5.00".equals(CallRouter.chargeCalculator.getFormattedBalance()));
    }
}
