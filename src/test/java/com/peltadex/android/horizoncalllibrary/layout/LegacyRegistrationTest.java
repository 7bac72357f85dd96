/*
 * Tests the older registration path under Robolectric: quick register sends a typed number through
 * a WebView page load, token activation checks the SMS code, and a V1 account migrates using its
 * stored number and PIN. Each test starts from reset() with a British SIM and cleared static
 * ProvisioningActivity fields, and ends with finish(). Tests that inspect a request reach it by
 * reflection: the progress dialog's private dismiss message carries a listener whose task or
 * callback holds the WebView, which servePage then answers. Assertions then check the server's
 * state() and the values saved in SettingsStore.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static com.peltadex.android.horizoncalllibrary.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.lang.reflect.Field;

import stubs.server.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The legacy (V1) registration screens, which the V2 start no longer opens: quick
 * register (RegisterActivity, a WebView GET) and token activation (ProvisioningActivity, an HTTP GET).
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyRegistrationTest {

    @Before
    public void setUp() {
        reset();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The quick register test expects country code 44 for a number typed in national form, and
        // that expectation rests on this SIM country.
        shadowOf(tm).setSimCountryIso("gb");
        // the token or number an earlier test gave the activation screen would start a request on its next opening
        ProvisioningActivity.token = null;
        ProvisioningActivity.userExtension = null;
    }

    @After
    public void tearDown() {
        finish();
    }

    /**
     * Reads a field by name, private ones included, starting at the object's runtime class and
     * walking up through each superclass until one declares it. If a subclass and a superclass
     * both declare the name, the subclass's field wins because it is checked first.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Reached only after the walk passes the top of the hierarchy without finding any class
        // that declares the field.
        throw new NoSuchFieldException(name);
    }

    /** The quick register page issues the SMS code; the token step is ProvisioningActivity's. */
    @Test
    public void quickRegisterSendsTheNumberAndOffersTheCodeStep() throws Exception {
        // The expected number in international form; the field below gets the national form, with
        // a leading zero and no 44.
        long phone = 447700100060L;
        launchMain();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(ViewIds.editTextMobileNumber)).setText("07700100060");
        ((ToggleButton) reg.findViewById(ViewIds.toggleButtonAgree)).setChecked(true);
        // performClick returns true only when a click listener ran, so this also proves the button
        // is wired.
        assertTrue(reg.findViewById(ViewIds.buttonLetsStart).performClick());
        // Lets posted work run so the WebView load has been requested before the reflection below
        // looks for it.
        idle();
        // The request is the page load of the WebView that the progress dialog's dismissal stops.
        Message dismiss = (Message) field(reg.progressDialog, "mDismissMessage");
        WebView page = (WebView) field(((RegisterDismissListener) dismiss.obj).requestTask, "webView");
        // The URL is the assertion message so a failure shows it. The trace is 07700100060 typed,
        // giving cli=7700100060 (leading zero dropped) and pf=44.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/mvc/quickRegister?cli=7700100060&pf=44&"));
        // servePage answers the page load with the server's reply, and a successful registration
        // reply starts with SUCCESS;.
        assertTrue(servePage(page).startsWith("SUCCESS;"));
        assertNotNull(state().codeFor(phone));
        assertTrue(SettingsStore.getBoolean(Setting.RegisterInProgress));
        assertEquals(44, SettingsStore.getInt(Setting.CountryCode));
        assertFalse(reg.progressDialog.isShowing());
        assertTrue(reg.findViewById(ViewIds.buttonEnterCode).performClick());
        assertNotNull(startedActivity(reg, ProvisioningActivity.class));
    }

    /** The code from the SMS, typed as the token on the activation screen, provisions the number; a wrong one is refused. */
    @Test
    public void theTokenFromTheSmsActivatesTheNumber() {
        long phone = 447700100062L;
        String code = state().issueCode(phone);
        launchMain();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(reg.findViewById(ViewIds.buttonEnterCode).performClick());
        ProvisioningActivity prov = startedActivity(reg, ProvisioningActivity.class);
        ((EditText) prov.findViewById(ViewIds.editTextToken)).setText(code.equals("424242") ? "434343" : "424242");
        assertTrue(prov.findViewById(ViewIds.buttonLetsStart).performClick());
        waitForDialog(prov.getString(com.peltadex.android.horizoncalllibrary.StringResourceIds.Error_Invalid_Token));
        // The refused token must leave the server with no user for this number.
        assertNull(state().user(phone));
        ((EditText) prov.findViewById(ViewIds.editTextToken)).setText(code);
        assertTrue(prov.findViewById(ViewIds.buttonLetsStart).performClick());
        waitFor("provisioning", () -> SettingsStore.getBoolean(Setting.AlreadyConfigured));
        assertEquals(state().user(phone).terminalId, SettingsStore.getString(Setting.TerminalID));
        // The extension is kept as the full international number, not the typed token.
        assertEquals(phone, SettingsStore.getLong(Setting.UserExt));
        waitFor("the activation screen closes", prov::isFinishing);
    }

    /** Start with an empty token field says there is no token and sends no activation request. */
    @Test
    public void anEmptyTokenIsReportedAndNotSent() {
        launchMain();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(reg.findViewById(ViewIds.buttonEnterCode).performClick());
        ProvisioningActivity prov = startedActivity(reg, ProvisioningActivity.class);
        assertTrue(prov.findViewById(ViewIds.buttonLetsStart).performClick());
        waitForDialog(prov.getString(com.peltadex.android.horizoncalllibrary.StringResourceIds.Error_No_Token));
        // A null dialog shows that no request was started, since the request is created alongside
        // the progress dialog.
        assertNull(prov.progressDialog);
    }

    /** A V1 user (configured, not V2) migrates with the stored number and PIN. */
    @Test
    public void aV1UserMigratesWithTheStoredNumberAndPin() throws Exception {
        long phone = 447700100061L;
        ServerState.User user = provision(phone);
        String oldTerminal = user.terminalId;
        // Clearing IsV2 makes this provisioned account look like a V1 one, which is the
        // migration's precondition.
        SettingsStore.setBoolean(Setting.IsV2, false);
        launchMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvisioningActivity.class)
                .putExtra("EXTRA_USER_EXT", String.valueOf(phone)).putExtra("EXTRA_USER_PIN", String.valueOf(user.pin));
        // setup() alone starts the migration request from the extras; no button is clicked.
        ProvisioningActivity prov = Robolectric.buildActivity(ProvisioningActivity.class, intent).setup().get();
        Message dismiss = (Message) field(prov.progressDialog, "mDismissMessage");
        WebView page = (WebView) field(((ProvisioningCompleteDismissListener) dismiss.obj).callback, "webView");
        // The PIN travels as an HTTP header named pin on the page load.
        assertEquals(String.valueOf(user.pin), shadowOf(page).getLastAdditionalHttpHeaders().get("pin"));
        servePage(page);
        // Migration is complete when the stored terminal ID differs from the one provisioned
        // above.
        waitFor("the new identity", () -> !SettingsStore.getString(Setting.TerminalID).equals(oldTerminal));
        assertEquals(state().user(phone).terminalId, SettingsStore.getString(Setting.TerminalID));
        assertTrue(SettingsStore.getBoolean(Setting.IsV2));
        assertTrue(SettingsStore.getBoolean(Setting.AlreadyConfigured));
    }
}
