package com.peltadex.android.horizoncalllibrary;

import static com.peltadex.android.horizoncalllibrary.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TabWidget;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.NewRegisterActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn -B test -Dtest=StartAppTest): starts the stand-in server, launches the
 * app's launcher activity (MainActivity) with the real classes and writes a PNG of the screen it
 * reached to the build directory, screenshots/start-first-launch.png (a fresh install) and
 * screenshots/start-registered.png (a registered user).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        finish();
    }

    /** A fresh install shows the landing screen, and the first touch stores the server's download token. */
    @Test
    public void firstLaunchShowsTheLandingScreenAndStoresTheDownloadToken() {
        MainActivity main = launchMain().get();
        NewRegisterActivity register = startedActivity(main, NewRegisterActivity.class);
        assertEquals(View.VISIBLE, register.findViewById(ViewIds.buttonRegister).getVisibility());
        assertNotNull(register.findViewById(ViewIds.buttonForgottenPin));
        assertNotNull(register.findViewById(ViewIds.buttonReregister));
        waitFor("the first touch", () -> SettingsStore.getBoolean(Setting.HasSentFirstTouch));
        assertTrue(SettingsStore.getInt(Setting.DownloadToken) > 0);
        File png = screenshot(register, "start-first-launch");
        System.out.println("screen reached: " + png);
    }

    /**
     * A registered user's launch shows the tabs and logs on to the node, which keeps the push socket;
     * the licence check that follows is refused (licensing stand-in) and its dialog's Close leaves the app.
     */
    @Test
    public void aRegisteredUsersLaunchLogsOnAndTheLicenceIsRefused() {
        long phone = 447700100001L;
        provision(phone);
        ActivityController<MainActivity> main = launchMain();
        TabWidget tabs = main.get().findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        waitFor("logon to the node", () -> server().isOnline(phone));
        waitFor("the launch's refresh", () -> SettingsStore.getBooleanByKey(Setting.RegisterRefreshCompleted));
        assertFalse(state().user(phone).lastEvent.isEmpty());
        String text = waitForDialog(main.get().getString(StringResourceIds.Error_Invalid_Licence));
        assertTrue(text, text.contains(main.get().getString(StringResourceIds.Text_Buy)));
        assertFalse(SettingsStore.getBoolean(Setting.LicenceCheckSuccessful));
        File png = screenshot(main.get(), "start-registered");
        System.out.println("screen reached: " + png);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.findViewById(ViewIds.buttonCancel).performClick());
        idle();
        assertTrue(main.get().isFinishing());
    }
}
