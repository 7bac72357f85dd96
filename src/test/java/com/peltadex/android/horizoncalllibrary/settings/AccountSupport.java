package com.peltadex.android.horizoncalllibrary.settings;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.util.function.Consumer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerState;

/** Starting the app as a user whose account the stand-in node sends, and reading dialogs. */
public final class AccountSupport {
    /**
     * Feature bits the node sends (protocol.UserAccount): 2 AllowInAppPurchases, 7 GatherStatistics,
     * 8 AllowVoucherTopUp, 21 AllowAutomaticQualitySwitching.
     */
    public static final long IN_APP = 1 << 2, GATHER_STATISTICS = 1 << 7, VOUCHER = 1 << 8, AUTO_QUALITY = 1L << 21;

    /** The app started last by startAsUser. */
    public static ActivityController<MainActivity> main;

    private AccountSupport() {
    }

    /**
     * Provisions the number, lets the test set its account on the server, starts the app, waits for
     * the node logon and the account it sends, and for the licence refusal, which is put aside.
     */
    public static MainActivity startAsUser(long ext, Consumer<ServerState.User> account) {
        ServerState.User u = AppTestSupport.provision(ext);
        u.features = 0;
        account.accept(u);
        main = AppTestSupport.launchMain();
        AppTestSupport.waitFor("logon to the node", () -> AppTestSupport.server().isOnline(ext));
        AppTestSupport.waitFor("the account from the node", () -> CallRouter.chargeCalculator.getType() != -99);
        AppTestSupport.dismissLicenceRefusal(main.get());
        return main.get();
    }

    /** The texts of the dialog showing last, or "". */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("view " + id + " shown", v != null && v.isShown());
        v.performClick();
        AppTestSupport.idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
