/*
 * Runs on the flush executor each cycle and hands the shared history list to
 * Statistics.sendHistory.
 */
package com.peltadex.android.horizoncalllibrary.statistics;

import com.peltadex.android.horizoncalllibrary.Session;

final class PendingFlushTask implements Runnable {

    @Override
    public void run() {
        Session.logDebug("MainStatistical", "executePending2...");
        Statistics.sendHistory(Statistics.history);
    }
}
