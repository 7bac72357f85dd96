/*
 * Checks MainActivity's settings tab against the account the node sends. It covers balance and
 * expiry days, the caller-id spinner, the profile picture pick-and-crop flow, the friendly-name
 * dialog, the Sync button and the sponsor toggle. Each test signs in with startAsUser, whose
 * lambda fills in the node's user record before logon. settingsTab then switches to tab 3 and
 * returns the window's decor view for lookups by id. Results are read from view texts, from
 * SettingsStore and from the node's recorded state through AppTestSupport.state.
 */
package com.peltadex.android.horizoncalllibrary.settings;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.click;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Spinner;
import android.view.View;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.server.ServerState;

/** The settings tab (SettingsFragment, MainActivity's last tab) against the stand-in node. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /** The last second of the UTC day that many days ahead (the app counts days from the start of today). */
    static String utcInDays(int days) {
        // Only yyyy, MM and dd are pattern letters here; the digits, colons and space are copied
        // as they stand, so every result ends in 23:59:59.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        // The day is taken in UTC, so the date does not shift with the test machine's time zone.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Multiplying by the long 86400000L makes the offset long arithmetic, so large day counts
        // cannot overflow int. For example, days 3 gives the date three days from now.
        return f.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    static View settingsTab(MainActivity main) {
        // Index 3 is the tab holding the settings views; idling lets the fragment lay out before
        // any view is looked up.
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        return main.getWindow().getDecorView();
    }

    @Test
    public void balancesAndExpiriesComeFromTheAccountTheNodeSent() {
        // The fields are set at the node before logon, so everything the tab shows arrives with
        // sign-in.
        MainActivity main = startAsUser(447700600001L, u -> {
            // The balance is in hundredths, so 1234 is shown as 12.34.
            u.balance = 1234;
            u.giftBalance = "2.50";
            u.giftExpiry = utcInDays(3);
            u.smsBundle = "20";
            u.smsExpiry = utcInDays(10);
        });
        View tab = settingsTab(main);
        assertEquals("+447700600001", text(tab, ViewIds.textViewUserExtension));
        assertEquals("12.34", text(tab, ViewIds.textViewCreditBalance));
        // No expiry is given for the main credit, so its expiry text is noExpiry.
        assertEquals(StringResources.noExpiry, text(tab, ViewIds.textViewCreditBalanceExpiry));
        assertEquals("2.50", text(tab, ViewIds.textViewGiftBalance));
        // The gift credit expires at the last second of the day three days ahead. Counted from the
        // start of today that is just under four days, shown as 4; the SMS bundle, ten days ahead,
        // likewise shows 11.
        assertEquals("4 " + StringResources.days, text(tab, ViewIds.textViewGiftBalanceExpiry));
        assertEquals("20", text(tab, ViewIds.textViewSMSBundleRemaining));
        assertEquals("11 " + StringResources.days, text(tab, ViewIds.textViewSMSBundleExpiry));
        // With a bundle present, its layout is shown and the no-bundles layout is hidden.
        assertTrue(tab.findViewById(ViewIds.relativeLayoutSMSBundle).isShown());
        assertFalse(tab.findViewById(ViewIds.relativeLayoutNoBundles).isShown());
    }

    @Test
    public void chosenCallerIdIsTheSenderOfTextsToPhones() {
        MainActivity main = startAsUser(447700600002L, u -> {
            u.balance = 100;
            // The caller ids are a comma-separated list, so two numbers give a spinner with two
            // entries.
            u.callerIds = "447700600002,447700600092";
        });
        View tab = settingsTab(main);
        Spinner callerIds = tab.findViewById(ViewIds.spinnerCallerIDs);
        assertTrue(callerIds.isEnabled());
        assertEquals(2, callerIds.getCount());
        // Selecting the second entry stores it as UserCID once the looper has run the selection
        // listener.
        callerIds.setSelection(1);
        AppTestSupport.idle();
        assertEquals(447700600092L, SettingsStore.getLong(Setting.UserCID));

        // The text sent through queryCredit must carry the chosen caller id as sender, so the last
        // SMS in the node's outbox is checked for both its recipient and its sender.
        assertEquals(ResponseStatus.OK, RoutingHelper.queryCredit(447700699002L, "Hello"));
        List<ServerState.Sms> sent = AppTestSupport.state().smsOutbox();
        ServerState.Sms sms = sent.get(sent.size() - 1);
        assertEquals(447700699002L, sms.to);
        assertEquals(447700600092L, sms.from);
    }

    @Test
    public void profilePictureIsPickedCroppedStoredAndMarkedForSending() throws Exception {
        MainActivity main = startAsUser(447700600003L, u -> { });
        View tab = settingsTab(main);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // This chat row starts with NewMetaDataSent 0, so the change of picture can later be seen
        // to set it to 1.
        db.execSQL("INSERT INTO Chats (UserID, GroupID, NewMetaDataSent) VALUES (1, 1, 0)");
        // One activity is registered for GET_CONTENT on images and one for the crop action, so
        // both intents the tab sends can resolve.
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        pm.addActivityIfNotPresent(gallery);
        IntentFilter images = new IntentFilter(Intent.ACTION_GET_CONTENT);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        pm.addIntentFilterForActivity(gallery, images);
        ComponentName cropper = new ComponentName("org.example.gallery", "org.example.gallery.Crop");
        pm.addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        pm.addIntentFilterForActivity(cropper, crop);

        click(tab, ViewIds.imageViewProfilePicture);
        // Tapping the picture starts a chooser for a result rather than a gallery directly.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A 400 by 300 PNG is written to the files directory, and its file URI is handed back as
        // the picked image.
        File photo = new File(main.getFilesDir(), "holiday.png");
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppTestSupport.idle();

        // The tab then sends the picked URI to the registered cropper.
        ShadowActivity.IntentForResult cropping = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(cropper, cropping.intent.getComponent());
        assertEquals(Uri.fromFile(photo), cropping.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The crop result carries a 300 by 300 bitmap in the data extra. The stored file's width
        // of 300 shows that the cropped image is kept, not the 400-wide original.
        shadowOf(main).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        AppTestSupport.idle();

        File stored = new File(Constants.getPictureDir(), "profile_picture.png");
        assertTrue(stored.exists());
        assertEquals(300, BitmapFactory.decodeFile(stored.getPath()).getWidth());
        assertTrue(((ImageView) tab.findViewById(ViewIds.imageViewProfilePicture)).getDrawable() != null);
        // The test switches to tab 0 before reading the chat row, which must then be marked 1.
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        try (Cursor c = db.rawQuery("SELECT NewMetaDataSent FROM Chats", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void friendlyNameIsEnteredInItsDialogAndKept() {
        MainActivity main = startAsUser(447700600004L, u -> { });
        View tab = settingsTab(main);
        click(tab, ViewIds.toggleButtonOptions);
        click(tab, ViewIds.relativeLayoutFriendlyName);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ViewIds.editTextValue)).setText("A");
        d.findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.idle();
        assertEquals("User 004", SettingsStore.getString(Setting.FriendlyName));
        ((EditText) d.findViewById(ViewIds.editTextValue)).setText("Alice Cooper");
        d.findViewById(ViewIds.buttonConfirm).performClick();
        AppTestSupport.idle();
        assertEquals("Alice Cooper", SettingsStore.getString(Setting.FriendlyName));
        assertEquals("Alice Cooper", text(tab, ViewIds.textViewFriendlyName));
    }

    @Test
    public void syncSendsTheSyncEventToTheNode() {
        MainActivity main = startAsUser(447700600005L, u -> { });
        View tab = settingsTab(main);
        // The balance changes at the node after sign-in, so the app can only learn of 700 (shown
        // as 7.00) through the Sync logon.
        AppTestSupport.state().user(447700600005L).balance = 700;
        // The options toggle is pressed before the Sync button, as every test here does before the
        // buttons under it.
        click(tab, ViewIds.toggleButtonOptions);
        click(tab, ViewIds.buttonSync);
        // There are two waits because the node first records Sync as the user's last event, and
        // the new balance reaches the tab only after that.
        AppTestSupport.waitFor("the Sync logon", () -> "Sync".equals(AppTestSupport.state().user(447700600005L).lastEvent));
        AppTestSupport.waitFor("the new balance shown", () -> "7.00".equals(text(tab, ViewIds.textViewCreditBalance)));
    }

    @Test
    public void sponsorToggleIsStoredAndShownAgain() {
        MainActivity main = startAsUser(447700600006L, u -> { });
        View tab = settingsTab(main);
        // The starting value is read rather than assumed, so a flip in either direction is
        // checked.
        boolean before = SettingsStore.getBoolean(Setting.ShowSponsorOffers);
        click(tab, ViewIds.toggleButtonOptions);
        click(tab, ViewIds.toggleButtonShowSponsors);
        assertEquals(!before, SettingsStore.getBoolean(Setting.ShowSponsorOffers));
        // The test leaves for tab 0 and returns, so the toggle shown again must reflect the stored
        // value.
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        tab = settingsTab(main);
        assertEquals(!before, ((android.widget.ToggleButton) tab.findViewById(ViewIds.toggleButtonShowSponsors)).isChecked());
    }
}
