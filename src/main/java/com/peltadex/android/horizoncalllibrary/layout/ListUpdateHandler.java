/*
 * Debounces list reloads: every message shows the loading text, cancels any reload still waiting
 * and schedules a ListUpdateTask five seconds later on one background scheduler thread. A burst of
 * messages therefore yields one reload, five seconds after the last message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.StringResources;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class ListUpdateHandler extends Handler {
	private ScheduledFuture pendingTask = null;
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	
	ListUpdateHandler(Looper looper) {
		super(looper);
	}
	
	@Override
	public void handleMessage(Message msg) {
		MessagesActivity.typingView.setText(StringResources.loadingText + " ...");
		// cancel(true) drops the earlier reload if it has not run yet, which is what restarts the
		// five-second wait.
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		pendingTask = null;
		pendingTask = scheduler.schedule(new ListUpdateTask(this), 5000L, TimeUnit.MILLISECONDS);
	}
}
