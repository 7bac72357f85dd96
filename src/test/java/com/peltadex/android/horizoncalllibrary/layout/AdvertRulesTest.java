/*
 * Tests the Session rules for adverts kept on the device and the parsing of voicemail file names,
 * with AppTestSupport reset before each test. Adverts are saved directly through
 * Session.saveAdvert. refreshAdverts then reloads the ones that still count, and getAdvertId and
 * getAdvertMessageId name the richest of them. The pop-up test drives scheduleAdvertPopUp through
 * the ShouldPopUpAdvert and LastGiftPopUpTimestamp settings.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.features.AdvertMessage;
import com.peltadex.android.horizoncalllibrary.features.AdvertSegment;
import com.peltadex.android.horizoncalllibrary.features.DurationSegment;
import com.peltadex.android.horizoncalllibrary.features.TextSegment;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailAction;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the advert and voicemail jobs rest on: which adverts sponsor a call, the daily pop-up, voicemail names. */
@RunWith(RobolectricTestRunner.class)
public class AdvertRulesTest {
    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /**
     * The row is the message id the advert is stored under. The advert segment is 16 little-endian
     * bytes: the 8-byte advert id, then the balance in cents and the days it lasts as 4-byte ints.
     * The duration segment always holds 5.
     */
    private static void keep(long row, long advertId, int cents, int days) throws Exception {
        byte[] advert = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(advertId).putInt(cents).putInt(days).array();
        byte[] seconds = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(5).array();
        Session.saveAdvert(row, new AdvertMessage(new AdvertSegment(advert), "8001",
                new TextSegment("Acme".getBytes(StandardCharsets.UTF_8)), new DurationSegment(seconds), "logo", "large"));
    }

    @Test
    public void onlyAdvertsWithCreditLeftAndTimeLeftSponsorACallTheRichestFirst() throws Exception {
        keep(11, 901, 200, 7);
        keep(12, 902, 700, 0); // no expiry
        keep(13, 903, 400, 1);
        // Advert 902, with 700 cents, beats 400 and 200, so it is the advert a call would use, and
        // it is found by its row 12.
        Session.refreshAdverts();
        assertEquals(3, Session.getAdvertCount());
        assertEquals(902, Session.getAdvertId());
        assertEquals(12, Session.getAdvertMessageId());

        // A sponsored call that used more than was left leaves 0, never less: no longer a sponsor.
        Session.setAdvertBalance(902, -150);
        // Setting -150 reads back as 0, and a balance of 0 drops 902 from the adverts that count.
        assertEquals(0, Session.getAdvertBalance(902));
        // An advert past its day stops sponsoring too.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL(
                "UPDATE Adverts SET ExpirationDate='2000-01-01 00-00-00' WHERE AdvertID=903");
        // With 902 empty and 903 past its date, only 901 is left.
        Session.refreshAdverts();
        assertEquals(1, Session.getAdvertCount());
        assertEquals(901, Session.getAdvertId());

        // Deleted from the gift centre, the advert and its message go.
        Session.deleteAdvertByMessageId(11);
        // Deleting by message id 11 removes 901, and with no advert left getAdvertId answers 0.
        Session.refreshAdverts();
        assertEquals(0, Session.getAdvertCount());
        assertEquals(0, Session.getAdvertId());
    }

    @Test
    public void theGiftPopUpIsAskedForAtMostOnceADay() {
        SettingsStore.setBoolean(Setting.ShouldPopUpAdvert, false);
        SettingsStore.setLong(Setting.LastGiftPopUpTimestamp, 0);
        // With the last pop-up time at 0, scheduling turns the flag on.
        Session.scheduleAdvertPopUp();
        assertTrue(SettingsStore.getBoolean(Setting.ShouldPopUpAdvert));

        // markAdvertPopupShown records the last pop-up as now, so scheduling again the same day
        // leaves the flag off.
        Session.markAdvertPopupShown();
        SettingsStore.setBoolean(Setting.ShouldPopUpAdvert, false);
        Session.scheduleAdvertPopUp();
        assertFalse("not again today", SettingsStore.getBoolean(Setting.ShouldPopUpAdvert));

        // A last pop-up exactly 24 hours back counts as the next day.
        SettingsStore.setLong(Setting.LastGiftPopUpTimestamp, System.currentTimeMillis() - 86400000L);
        Session.scheduleAdvertPopUp();
        assertTrue("again the next day", SettingsStore.getBoolean(Setting.ShouldPopUpAdvert));
    }

    @Test
    public void voicemailNamesCarryTheOtherPartyAndTheSeconds() {
        // The recipient is the second underscore-separated field, and the seconds are the last
        // field before .spx.
        VoicemailEntry sent = new VoicemailEntry("unpl447700700099_447700700098_1700000000000_12.spx", VoicemailAction.OUTBOUND);
        assertEquals("447700700098", sent.getRecipientNumber());
        assertEquals(12, sent.getDurationSeconds());
        assertFalse(sent.isNew());
        // A second field of 00 marks the entry as new. Without a fourth field, the duration is 0.
        VoicemailEntry received = new VoicemailEntry("unpl447700700098_00_1700000000000.spx", VoicemailAction.INBOUND);
        assertTrue("not yet filed under a contact", received.isNew());
        assertEquals(0, received.getDurationSeconds());
        // A fourth field that is not a number also gives 0 seconds, with no exception.
        assertEquals(0, new VoicemailEntry("unpl1_00_2_x.spx", VoicemailAction.INBOUND).getDurationSeconds());
    }
}
