/*
 * Throttles screen refreshes: a message calls SettingsFragment.updateScreen only when NodeRequest
 * is enabled and the five-second mark has passed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.node.NodeRequest;

import java.util.Date;

final class PeriodicHandler extends Handler {

    private long lastRunTime = 0;

    PeriodicHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (lastRunTime == 0) {
            lastRunTime = new Date().getTime() - 1;
        }
        long interval = 5000;
        long now = new Date().getTime();
        if (now > lastRunTime) {
            if (NodeRequest.isEnabled()) {
                SettingsFragment.updateScreen();
                // After a run at 1000 ms the mark is 6000, so a message at 5999 is ignored and one
                // at 6001 refreshes; while disabled the mark stays put.
                lastRunTime = now + interval;
            }
        }
    }
}
