package com.peltadex.android.horizoncalllibrary.settings;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.click;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsMainActivity;
import com.peltadex.android.horizoncalllibrary.statistics.HistoryEntry;
import com.peltadex.android.horizoncalllibrary.statistics.Statistics;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Usage statistics: the time on each screen, gathered when the server asks and reported to the node. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppTestSupport.reset();
        // the screen times an earlier test gathered stay in this static list
        Field history = Statistics.class.getDeclaredField("history");
        history.setAccessible(true);
        ((List<?>) history.get(null)).clear();
    }

    @After
    public void tearDown() {
        Statistics.stopExecutors();
        AppTestSupport.finish();
    }

    static List<String> reportsOf(long ext) {
        return AppTestSupport.state().reports().stream().filter(r -> r.startsWith(ext + " 113 ")).collect(Collectors.toList());
    }

    /** Visits the settings screen for a moment and comes back. */
    static void visitSettings(MainActivity main) {
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        click(main.getWindow().getDecorView(), ViewIds.tableRowSettings);
        SettingsMainActivity settings = AppTestSupport.startedActivity(main, SettingsMainActivity.class);
        AppTestSupport.idleFor(1500);
        settings.finish();
        AppTestSupport.closeFinishing();
    }

    /** Closes the app and starts it again: the start begins the statistics if the node asked for them at an earlier logon. */
    static void restartApp() {
        AccountSupport.main.pause().stop().destroy();
        AppTestSupport.launchMain();
    }

    @Test
    public void screenTimesAreGatheredAndReportedToTheNode() {
        long me = 447700600061L;
        MainActivity main = startAsUser(me, u -> u.features = AccountSupport.GATHER_STATISTICS);
        visitSettings(main);
        restartApp();
        AppTestSupport.waitFor("the statistics report", () -> !reportsOf(me).isEmpty());
        String report = reportsOf(me).get(0);
        assertTrue(report, report.matches(me + " 113 ([A-Z][0-9]?\\[\\d+\\];)+"));
    }

    @Test
    public void theMainScreenIsNotTimedUnderTheCodeOfTheScreenOpenedOverIt() throws ReflectiveOperationException {
        MainActivity main = startAsUser(447700600063L, u -> u.features = AccountSupport.GATHER_STATISTICS);
        visitSettings(main);
        // the settings visit is the only entry: the main screen ("S", not timed) resumed after it
        Field history = Statistics.class.getDeclaredField("history");
        history.setAccessible(true);
        List<String> names = ((List<HistoryEntry>) history.get(null)).stream().map(HistoryEntry::getName).collect(Collectors.toList());
        assertEquals(Arrays.asList("K1"), names);
    }

    @Test
    public void nothingIsGatheredWhenTheServerDoesNotAsk() throws InterruptedException {
        long me = 447700600062L;
        MainActivity main = startAsUser(me, u -> { });
        visitSettings(main);
        Statistics.startListening();
        Thread.sleep(1000); // the first flush runs at once on the statistics thread
        assertEquals(0, reportsOf(me).size());
    }
}
