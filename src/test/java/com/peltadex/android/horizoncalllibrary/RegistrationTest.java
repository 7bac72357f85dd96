/*
 * Walks the registration screens with real activities against the server stub. Each test opens
 * NewRegisterActivity from a fresh launch and fills views through the click and type helpers. It
 * then checks both SettingsStore and the stub's state: issued codes, the SMS outbox and users.
 * submitNumber and enterNumber carry the number step up to the point where the code field appears,
 * which later steps need; codes are always read from the stub. Re-register tests first provision
 * the account, then clear all local settings, so the app starts as a fresh install while the stub
 * still knows the number. deliverPdu builds the raw SMS that SMSReceiver parses.
 */
package com.peltadex.android.horizoncalllibrary;

import static com.peltadex.android.horizoncalllibrary.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.NewRegisterActivity;
import com.peltadex.android.horizoncalllibrary.layout.RegisterCountryPicker;
import com.peltadex.android.horizoncalllibrary.layout.ReregisterActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerState;

/** First launch, registration with number and SMS code, resend, refusals, forgotten PIN, re-register. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The main screen's controller, set by openRegistration and kept so a test can pause and
     * resume it after registering.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        reset();
        // A gb SIM gives the default country; the 44 numbers below are that code plus the national
        // number typed, e.g. 44 + 7700100011 = 447700100011.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("gb");
    }

    @After
    public void tearDown() {
        finish();
    }

    /**
     * Fails with the view id if the view is absent or performClick reports that no click listener
     * handled it, then idles so work posted by the click runs before the next step.
     */
    private static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id + " shown", v);
        assertTrue("click " + id, v.performClick());
        idle();
    }

    /**
     * Idles after setting the text so work posted by text watchers runs before the caller reads
     * the screen.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        idle();
    }

    /** Launches the app on a fresh install and returns the registration screen it opens. */
    private NewRegisterActivity openRegistration() {
        main = launchMain();
        return startedActivity(main.get(), NewRegisterActivity.class);
    }

    /** Landing -> number step -> Next: waits until the code step shows. */
    private void submitNumber(NewRegisterActivity reg, int landingButton, String national) {
        click(reg, landingButton);
        enterNumber(reg, national);
    }

    /** Number step -> Next: waits until the code step shows. */
    private void enterNumber(NewRegisterActivity reg, String national) {
        type(reg, ViewIds.editTextNumber, national);
        ((ToggleButton) reg.findViewById(ViewIds.toggleButtonAgree)).setChecked(true);
        click(reg, ViewIds.buttonNext);
        // Polls rather than asserting at once, since the code step appears only after the request
        // for the number completes.
        waitFor("the code step", () -> reg.findViewById(ViewIds.editTextCode) != null);
    }

    @Test
    public void registerWithNumberAndSmsCodeThenProfileReachesTheTabScreen() {
        // 49 + 7700100010: the German code picked below in front of the national number typed.
        long phone = 497700100010L;
        NewRegisterActivity reg = openRegistration();
        click(reg, ViewIds.buttonRegister);
        // the country row: a search, then a tap on the only country left
        click(reg, ViewIds.relativeLayoutLocation);
        RegisterCountryPicker picker = startedActivity(reg, RegisterCountryPicker.class);
        type(picker, ViewIds.editTextFilter, "Germ");
        ListView rows = picker.getListView();
        // After the Germ filter the first row is the only country left; clicking its code area
        // picks it, and the picker finishes.
        assertTrue(rows.getAdapter().getView(0, null, rows).findViewById(ViewIds.relativeLayoutCountryCode).performClick());
        assertTrue(picker.isFinishing());
        // Robolectric does not move the register screen through its lifecycle when the picker
        // finishes, so it is paused and resumed here before the country name is read.
        controllerOf(reg).pause().resume();
        assertEquals("Germany", ((TextView) reg.findViewById(ViewIds.textViewCountryName)).getText().toString());
        enterNumber(reg, "7700100010");
        assertEquals(49, SettingsStore.getInt(Setting.CountryCode));
        // Read from the stub, which issued the code to the full number 497700100010, confirming
        // the picked country was sent.
        String code = state().codeFor(phone);
        assertNotNull("the server issued a code", code);
        type(reg, ViewIds.editTextCode, code);
        click(reg, ViewIds.buttonNext);
        waitFor("the profile step", () -> reg.findViewById(ViewIds.editTextFriendlyName) != null);
        ServerState.User user = state().user(phone);
        assertNotNull("the server provisioned the number", user);
        // The terminal id the app stored must be the one the stub gave the new user.
        assertEquals(user.terminalId, SettingsStore.getString(Setting.TerminalID));
        type(reg, ViewIds.editTextFriendlyName, "Alice");
        click(reg, ViewIds.buttonEnterApp);
        assertTrue(reg.isFinishing());
        assertEquals("Alice", SettingsStore.getString(Setting.FriendlyName));
        // Resuming main after the register screen finished, then running started services, leads
        // to the logon waited on below.
        main.pause().resume();
        runStartedServices();
        waitFor("logon to the node", () -> server().isOnline(phone));
        // Yields -1 instead of throwing when there is no tab widget, so a missing tab screen fails
        // the assertEquals with a readable value.
        assertEquals(4, main.get().findViewById(android.R.id.tabs) == null ? -1
                : ((android.widget.TabWidget) main.get().findViewById(android.R.id.tabs)).getTabCount());
    }

    @Test
    public void theCodeInAnIncomingSmsIsFilledIn() {
        long phone = 447700100011L;
        NewRegisterActivity reg = openRegistration();
        submitNumber(reg, ViewIds.buttonRegister, "7700100011");
        List<ServerState.Sms> out = state().smsOutbox();
        // The last SMS in the stub's outbox is the one just sent for this number.
        ServerState.Sms sms = out.get(out.size() - 1);
        assertEquals(phone, sms.to);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU goes under the pdus extra as an Object array, the layout of an SMS_RECEIVED
        // broadcast; the receiver is called directly rather than through a broadcast.
        intent.putExtra("pdus", new Object[] {deliverPdu("447700900000", sms.text)});
        new SMSReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        idle();
        // The field must hold exactly the code the stub issued, so the receiver took it from the
        // SMS text.
        assertEquals(state().codeFor(phone), ((EditText) reg.findViewById(ViewIds.editTextCode)).getText().toString());
    }

    @Test
    public void resendAfterTheCountdownIssuesANewCode() {
        long phone = 447700100012L;
        NewRegisterActivity reg = openRegistration();
        submitNumber(reg, ViewIds.buttonRegister, "7700100012");
        String first = state().codeFor(phone);
        // The outbox size is noted so the wait below can tell a new SMS from the first one.
        int sent = state().smsOutbox().size();
        // Moves the looper clock on 121000 ms, 121 seconds, so the countdown has run out before
        // the resend text is clicked.
        idleFor(121000);
        click(reg, ViewIds.textViewResendCode);
        waitFor("a second SMS", () -> state().smsOutbox().size() > sent);
        assertNotEquals(first, state().codeFor(phone));
    }

    @Test
    public void anEmptyNumberAndAWrongCodeAreRefused() {
        long phone = 447700100013L;
        NewRegisterActivity reg = openRegistration();
        click(reg, ViewIds.buttonRegister);
        ((ToggleButton) reg.findViewById(ViewIds.toggleButtonAgree)).setChecked(true);
        // The agreement toggle is already checked, so the empty number is the only reason for the
        // refusal; the toast is the too-short message and the code step stays hidden.
        type(reg, ViewIds.editTextNumber, "");
        click(reg, ViewIds.buttonNext);
        assertEquals(reg.getString(StringResourceIds.Error_Phone_Number_Too_Short), ShadowToast.getTextOfLatestToast());
        assertNull(reg.findViewById(ViewIds.editTextCode));

        type(reg, ViewIds.editTextNumber, "7700100013");
        click(reg, ViewIds.buttonNext);
        waitFor("the code step", () -> reg.findViewById(ViewIds.editTextCode) != null);
        String code = state().codeFor(phone);
        // A six-digit wrong code that always differs from the real one: 111111, or 222222 if that
        // was the issued code.
        String wrong = code.equals("111111") ? "222222" : "111111";
        type(reg, ViewIds.editTextCode, wrong);
        click(reg, ViewIds.buttonNext);
        waitForDialog("The code is not valid for this number");
        // A refused code leaves the app unconfigured, creates no user on the stub and keeps the
        // issued code unchanged.
        assertFalse(SettingsStore.getBoolean(Setting.AlreadyConfigured));
        assertNull(state().user(phone));
        assertEquals(code, state().codeFor(phone));
    }

    /** A country code already stored (no number yet) is the one shown and sent, not the SIM's. */
    @Test
    public void aStoredCountryCodeIsTheOneSubmitted() {
        long phone = 497700100017L;
        // Stored before launch, so the registration screen starts with 49 while the SIM says gb.
        SettingsStore.setInt(Setting.CountryCode, 49);
        NewRegisterActivity reg = openRegistration();
        submitNumber(reg, ViewIds.buttonRegister, "7700100017");
        assertNotNull("the code was issued for the stored country", state().codeFor(phone));
        // No code under 44 plus the same national number shows the SIM country was not used.
        assertNull(state().codeFor(447700100017L));
    }

    @Test
    public void forgottenPinRegistersAgainAndKeepsTheAccountPin() {
        long phone = 447700100014L;
        // The account and its PIN exist on the stub; clearAll then wipes local settings so the
        // launch behaves as a fresh install.
        ServerState.User before = provision(phone);
        long pin = before.pin;
        SettingsStore.clearAll();
        NewRegisterActivity reg = openRegistration();
        submitNumber(reg, ViewIds.buttonForgottenPin, "7700100014");
        assertTrue(SettingsStore.getBoolean(Setting.RegisteredWithForgottenPin));
        type(reg, ViewIds.editTextCode, state().codeFor(phone));
        click(reg, ViewIds.buttonNext);
        waitFor("the profile step", () -> reg.findViewById(ViewIds.editTextFriendlyName) != null);
        // The locally stored PIN equals the stub account's original one, so the forgotten-PIN path
        // kept the PIN rather than replacing it.
        assertEquals(pin, SettingsStore.getLong(Setting.UserPIN));
        assertEquals(state().user(phone).terminalId, SettingsStore.getString(Setting.TerminalID));
    }

    @Test
    public void reregisterWithNumberAndPin() {
        long phone = 447700100015L;
        ServerState.User user = provision(phone);
        SettingsStore.clearAll();
        NewRegisterActivity reg = openRegistration();
        click(reg, ViewIds.buttonReregister);
        ReregisterActivity re = startedActivity(reg, ReregisterActivity.class);
        // The number is typed whole, with its country code, e.g. 447700100015.
        type(re, ViewIds.editTextNumber, String.valueOf(phone));
        type(re, ViewIds.editTextPin, String.valueOf(user.pin));
        click(re, ViewIds.buttonReregister);
        waitFor("provisioning", () -> SettingsStore.getBoolean(Setting.AlreadyConfigured));
        assertEquals(phone, SettingsStore.getLong(Setting.UserExt));
        assertEquals(state().user(phone).terminalId, SettingsStore.getString(Setting.TerminalID));
        waitFor("the re-register screen closes", re::isFinishing);
    }

    @Test
    public void reregisterWithAWrongPinIsRefused() {
        long phone = 447700100016L;
        ServerState.User user = provision(phone);
        String terminal = user.terminalId;
        SettingsStore.clearAll();
        NewRegisterActivity reg = openRegistration();
        click(reg, ViewIds.buttonReregister);
        ReregisterActivity re = startedActivity(reg, ReregisterActivity.class);
        type(re, ViewIds.editTextNumber, String.valueOf(phone));
        // pin + 1 always differs from the real PIN.
        type(re, ViewIds.editTextPin, String.valueOf(user.pin + 1));
        click(re, ViewIds.buttonReregister);
        waitForDialog("Wrong number or PIN");
        // Waits until no progress dialog shows, so the checks after it run once the request has
        // ended rather than while it is still open.
        waitFor("the request to end", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertFalse("the re-register screen stays open", re.isFinishing());
        assertFalse(SettingsStore.getBoolean(Setting.AlreadyConfigured));
        // The stub's terminal id is unchanged, so the refused attempt did not replace it.
        assertEquals(terminal, state().user(phone).terminalId);
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, international sender, 7-bit text) as the radio hands it over. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The sender's length is its count of digits, not of bytes: 12 for 447700900000.
        out.write(from.length());
        out.write(0x91);
        // An odd digit count is padded with F so the digits split into pairs.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written low digit first: 44 gives 0x44, 12 gives 0x21, and a padded 3F
            // gives 0xF3.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x00);
        byte[] scts = {0x62, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        out.write(scts, 0, scts.length);
        // The text length goes in as a count of characters, one 7-bit septet each, not as the
        // number of bytes packed below.
        out.write(text.length());
        int acc = 0, bits = 0;
        // Packs each character's low 7 bits end to end. For ab (0x61, 0x62), a leaves 7 bits, and
        // b makes 14 bits, which writes 0x61 and keeps 6 bits, 0x31. The final step then flushes
        // 0x31, giving 0x61 0x31.
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits form a last, partly filled byte.
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }
}

