/*
 * Runs every second from the interval watcher. While statistics gathering is on, it compares the
 * configured publishing interval in minutes with the last one applied.
 */
package com.peltadex.android.horizoncalllibrary.statistics;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

final class IntervalUpdateTask implements Runnable {
    @Override
    public void run() {
        Session.logDebug("MainStatistical", "listening...");
        boolean isStatisticsOn =
                SettingsStore.getBooleanByKey(Setting.GatherStatistics);
        Session.logDebug("MainStatistical", "listening...gatherStatistics:" + isStatisticsOn);
        if (isStatisticsOn) {
            int str =
                    SettingsStore.getInt(Setting.StatisticsPublishingInterval);
            Session.logDebug("MainStatistical", "listening...statisticsPublishingInterval:" + str);
            // On a change the cycle is stored in milliseconds, so 30 minutes gives 1800000. The
            // setting is read again here. The flush executor is shut down and restarted so the new
            // period takes effect, but only if it already exists.
            if (str != Statistics.lastIntervalMinutes) {
                Statistics.pendingCycle =
                        SettingsStore.getInt(Setting.StatisticsPublishingInterval)
                                * 60 * 1000;
                Session.logDebug("MainStatistical", "listening...pendingCycle:" + Statistics.pendingCycle);
                Statistics.lastIntervalMinutes = Statistics.pendingCycle / (60 * 1000);
                if (Statistics.pendingExecutor != null) {
                    Statistics.pendingExecutor.shutdown();
                    Statistics.startPendingExecutor();
                }
            }
        }
    }
}
