package com.peltadex.android.horizoncalllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The foundation rules the jobs rest on: number forms, a fresh install's settings, app users and aliases. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Before
    public void setUp() {
        Session.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void phoneNumbersTakeOneFormWhateverTheyAreTypedAs() {
        assertEquals("+442071234567", Session.normalizePhoneNumber("+44 (20) 7123-4567"));
        assertEquals("00442071234567", Session.normalizeNumber("%2B44 20 7123 4567"));
        assertEquals("442071234567", Session.toUserextNumber("0044 20 7123 4567"));
        assertEquals("+442071234567", Session.formatNumber("00442071234567", false));
        assertEquals("02071234567", Session.formatNumber("020 7123 4567", true));
        assertEquals("John", Session.formatNumber("John", true));
        assertTrue(Session.isGroupAddress("+9991234"));
        assertFalse(Session.isGroupAddress("+4499912"));
    }

    @Test
    public void aFreshInstallReadsAsNotConfigured() {
        assertFalse(SettingsStore.getBoolean(Setting.AlreadyConfigured));
        assertFalse(SettingsStore.getBooleanByKey(Setting.LicenceCheckSuccessful));
        assertEquals(0L, SettingsStore.getLong(Setting.UserExt));
        assertEquals("", SettingsStore.getString(Setting.TerminalID));
        SettingsStore.setLong(Setting.UserExt, 447700900001L);
        assertEquals(447700900001L, SettingsStore.getLong(Setting.UserExt));
        SettingsStore.clearAll();
        assertEquals(0L, SettingsStore.getLong(Setting.UserExt));
    }

    @Test
    public void appUsersAndAliasesRoundTripThroughTheDatabase() {
        assertTrue(Session.addNumberToAppUsers("+44 7700 900002"));
        assertTrue(Session.isAppUser("00447700900002"));
        assertFalse(Session.addNumberToAppUsers("447700900002"));
        assertFalse(Session.isAppUser("447700900003"));

        assertEquals(1234L, Session.getAliasFromUserExt(1234L));
        Session.addAlias(447700900004L, 1234L);
        assertEquals(447700900004L, Session.getAliasFromUserExt(1234L));
        assertEquals(1234L, Session.getUserExtFromAlias(447700900004L));
        Session.addAlias(447700900004L, 5678L);
        assertEquals(5678L, Session.getUserExtFromAlias(447700900004L));
    }
}
