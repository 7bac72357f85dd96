/*
 * Robolectric tests of when the app starts its two coach-mark tutorials. The first checks that the
 * main tutorial starts at first launch, closes once its five marks are clicked, does not start
 * again on return to the app, and starts again after the settings toggle clears
 * HasSeenMainTutorial. The second checks that, for a user with no balance who must top up, the
 * top-up tutorial starts on tab 3 only once. Each check reads the activity's queue of started
 * intents through started(), which empties that queue.
 */
package com.peltadex.android.horizoncalllibrary.settings;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.click;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsMainActivity;
import com.peltadex.android.horizoncalllibrary.layout.TopUpTutorialActivity;
import com.peltadex.android.horizoncalllibrary.layout.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The coach-mark tutorials: shown once, and again after the reset in the settings. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /** Whether the activity (or the app) started one of the given class since the last look; the others are dropped. */
    static Intent started(Activity from, Class<?> type) {
        Intent found = null;
        // Empties the queue, so a later call sees only the starts made after this one. Of several
        // matches only the first is kept: for a queue of [Tutorial, Settings, Tutorial], asking
        // for TutorialActivity returns the first intent and leaves the queue empty.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component (implicit, action-only starts) can never match and are
            // skipped.
            if (found == null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    static void comeBackToTheApp() {
        // Takes main through the same lifecycle steps as the user leaving and coming back; idle()
        // then runs whatever work the resume posted.
        AccountSupport.main.pause().stop().restart().start().resume();
        AppTestSupport.idle();
    }

    @Test
    public void mainTutorialShowsOnceAndAgainAfterTheReset() {
        MainActivity main = startAsUser(447700600041L, u -> { });
        Intent tutorial = started(main, TutorialActivity.class);
        assertTrue(tutorial != null);
        // Built from the captured intent, so the tutorial gets the same extras the app sent.
        TutorialActivity coach = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        for (int mark : new int[] {ViewIds.coachMark1, ViewIds.coachMark2, ViewIds.coachMark3, ViewIds.coachMark4, ViewIds.coachMark5}) {
            click(coach.getWindow().getDecorView(), mark);
        }
        assertTrue(coach.isFinishing());

        comeBackToTheApp();
        // The launch-time start was already consumed above, so any intent found here would be a
        // second tutorial.
        assertTrue(started(main, TutorialActivity.class) == null);

        MainActivity.selectTab(3);
        AppTestSupport.idle();
        click(main.getWindow().getDecorView(), ViewIds.tableRowSettings);
        SettingsMainActivity settings = AppTestSupport.startedActivity(main, SettingsMainActivity.class);
        click(settings.getWindow().getDecorView(), ViewIds.toggleButtonShowTutorial);
        assertFalse(SettingsStore.getBoolean(Setting.HasSeenMainTutorial));
        // Finishing settings first means the resume below happens with main in front again.
        settings.finish();
        comeBackToTheApp();
        assertTrue(started(main, TutorialActivity.class) != null);
    }

    @Test
    public void topUpTutorialShowsOnceWhenTopUpIsRequired() {
        MainActivity main = startAsUser(447700600042L, u -> u.balance = 0);
        SettingsStore.setBoolean(Setting.MustTopUpBeforeUsing, true);
        // No activity class is named java.lang.Object, so this only empties the queue of earlier
        // starts, such as the main tutorial.
        started(main, Object.class);
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        Intent coach = started(main, TopUpTutorialActivity.class);
        assertTrue(coach != null);
        TopUpTutorialActivity tutorial = Robolectric.buildActivity(TopUpTutorialActivity.class, coach).setup().get();
        click(tutorial.getWindow().getDecorView(), ViewIds.topUpCoachMark);
        assertTrue(tutorial.isFinishing());

        // Leaving tab 3 and selecting it again repeats the trigger; once seen, the top-up tutorial
        // must not start a second time.
        MainActivity.selectTab(0);
        AppTestSupport.idle();
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        assertTrue(started(main, TopUpTutorialActivity.class) == null);
    }
}
