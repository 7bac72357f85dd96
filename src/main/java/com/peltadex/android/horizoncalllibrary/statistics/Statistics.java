/*
 * Collects per-routing history in memory, turns it into a text log and publishes it to the node,
 * or saves it to external storage when there is no network. startRouting and endRouting append and
 * close entries in the shared history list. A scheduled flush task calls sendHistory every
 * pendingCycle milliseconds, and an interval watcher restarts that flush when the configured
 * period changes. The log, history and executors are static state shared across these threads, and
 * the history edits run under the class lock.
 */
package com.peltadex.android.horizoncalllibrary.statistics;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.format.DateUtils;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Statistics {
    private final static String TAG = "MainStatistical";
    public static StringBuilder log = new StringBuilder();
    /**
     * The default flush period is one hour in milliseconds (3600000). IntervalUpdateTask
     * overwrites it with the configured minutes.
     */
    public static int pendingCycle = 1 * 60 * 60 * 1000;
    private static long lastTimestamp = 0;
    private static long now = 0;
    static List<HistoryEntry> history = new ArrayList<HistoryEntry>();
    static int lastIntervalMinutes = 0;
    private static ScheduledExecutorService intervalExecutor;
    static ScheduledExecutorService pendingExecutor;

    public static void startListening() {
        // The flush starts first: the watcher's first check finds the interval changed and replaces
        // the flush executor, which must exist by then. A failure in the watcher is only logged.
        startPendingExecutor();
        try {
            startIntervalWatcher();
        } catch (Exception e) {
            Session.logDebug(TAG, "statisticsPublishingInterval change exception" + e);
        }
    }

    @SuppressLint("SdCardPath")
    public static void deleteRecursively(File f) {
        String state = Environment.getExternalStorageState();
        if (!(Environment.MEDIA_MOUNTED.equals(state))) {
            return;
        }
        // Directories are emptied depth-first so that the final delete on the directory itself can
        // succeed. Nothing happens unless external storage is mounted.
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            f.delete();
        }
    }

    public static synchronized void endRouting(String an, boolean isStatisticsOn) {
        // Entries named "S" are never recorded, matching startRouting.
        if (an.equals("S")) {
            return;
        }
        now = System.currentTimeMillis();
        if (isStatisticsOn) {
            // If the last two entries share a name, the newest entry's elapsed time is added to
            // the older entry's duration and the newest is dropped. For example, a duration of
            // 5000 plus a start of 100000 at now 103000 merges to 8000. Otherwise the last entry's
            // start time is replaced by now minus that start.
            if (history.size() >= 2 && history.get(history.size() - 1).getName()
                    .equals(history.get(history.size() - 2).getName())) {
                long dur = history.get(history.size() - 2).getDuration() + (now - history
                        .get(history.size() - 1).getDuration());
                history.get(history.size() - 2).setDuration(dur);
                history.remove(history.size() - 1);
            } else if (history.size() >= 1) {
                history.get(history.size() - 1).setDuration(now - history.get(history.size() - 1)
                        .getDuration());
            }
            lastTimestamp = System.currentTimeMillis();
        }
        // The whole history is logged as JSON whether or not statistics are on.
        Session.logDebug(TAG, toJson(history));
    }

    @SuppressLint("SdCardPath")
    public static void sendHistory(List<HistoryEntry> entries) {
        if (entries.size() > 0) {
            // A file saved in an earlier offline round replaces the in-memory log, and the file is
            // deleted once the network is available.
            String lb = readHistoryFile();
            if (!"".equals(lb)) {
                Session.logDebug(TAG, "start to send the log to the node..");
                log = new StringBuilder(lb);
                if (Session.isNetworkAvailable()) {
                    deleteRecursively(new File("/mnt/sdcard/history/", "history.log"));
                }
            }
            // Entries still holding a start time instead of a duration are kept for the next round
            synchronized (Statistics.class) {
                HistoryEntry histori = null;
                for (HistoryEntry hist : entries) {
                    // Only the last entry over one hour (3600000 ms) is retained after the clear
                    // below. The others are appended as name[duration], for example A[4000];.
                    if (hist.getDuration() > 3600000L) {
                        lastTimestamp = System.currentTimeMillis();
                        histori = hist;
                    } else {
                        log.append(hist.getName() + "[" + hist.getDuration() + "];");
                    }
                }
                history.clear();
                if (histori != null) {
                    history.add(histori);
                }
            }
            Session.logDebug(TAG, log.toString());
            // Offline, the log is written to the history file and reset, so it is sent from the
            // file in a later round. Online, it is reset only when the send succeeds.
            if (!Session.isNetworkAvailable()) {
                writeHistoryFile();
                log = new StringBuilder();
            } else {
                sendLogAndClear();
            }
        }
    }

    private static String toJson(List<HistoryEntry> history) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (HistoryEntry hist : history) {
                JSONObject obj = new JSONObject();
                obj.put("an", hist.getName());
                obj.put("st", hist.getDuration());
                jsonArray.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    public static void startPendingExecutor() {
        Session.logDebug(TAG, "listening...executePending1:" + pendingCycle);
        // Each call creates a new single-thread scheduler. The first flush runs at once, then
        // repeats every pendingCycle ms as read at this moment.
        pendingExecutor = Executors.newScheduledThreadPool(1);
        pendingExecutor.scheduleAtFixedRate(new PendingFlushTask(), 0, pendingCycle,
                TimeUnit.MILLISECONDS);
    }

    public static synchronized void startRouting(String an, boolean isStatisticsOn) {
        // Entries named "S" are skipped. Otherwise the start time is stored in the duration field
        // until endRouting replaces it.
        if (an.equals("S")) {
            return;
        }
        lastTimestamp = System.currentTimeMillis();
        if (isStatisticsOn) {
            HistoryEntry hist = new HistoryEntry(an, lastTimestamp);
            history.add(hist);
        }
    }

    public static void stopExecutors() {
        if (pendingExecutor != null) {
            pendingExecutor.shutdown();
        }
        if (intervalExecutor != null) {
            intervalExecutor.shutdown();
        }
    }

    @SuppressLint("SdCardPath")
    public static void writeHistoryFile() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return;
        }
        try {
            File SDCardRoot = new File("/mnt/sdcard/history/");
            // The directory is created on demand, and the file is overwritten with the whole
            // current log.
            if (!SDCardRoot.getAbsoluteFile().exists()) {
                SDCardRoot.getAbsoluteFile().mkdirs();
            }
            File file = new File(SDCardRoot, "history.log");
            FileOutputStream fos;
            fos = new FileOutputStream(file);
            try {
                fos.write(log.toString().getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Session.logError(TAG, "an error occured while writing file...", e);
        }
    }

    @SuppressLint("SdCardPath")
    public static String readHistoryFile() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Session.logDebug(TAG,
                    "At this point SDcard does not exist or can not read and write operations");
            return "";
        }
        try {
            File file = new File("/mnt/sdcard/history/", "history.log");
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read. Any failure,
            // including a missing file, returns an empty string, the same as an unmounted card.
            byte[] bufferBytes = new byte[fis.available()];
            fis.read(bufferBytes);
            fis.close();
            Session.logDebug(TAG, "Read file successfully:" + new String(bufferBytes));
            return new String(bufferBytes);

        } catch (Exception e) {
            Session.logDebug(TAG, "Read file failed");
        }
        return "";
    }

    private static void startIntervalWatcher() {
        intervalExecutor =
                Executors.newScheduledThreadPool(1);
        // Checks the interval setting every second, starting at once.
        intervalExecutor.scheduleAtFixedRate(new IntervalUpdateTask(),
                0,
                DateUtils.SECOND_IN_MILLIS,
                TimeUnit.MILLISECONDS);
    }

    private static void sendLogAndClear() {
        ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        Future<ResponseStatus> future = executor.submit(new RecordStatisticsTask());
        try {
            // Waits up to the TCP read timeout for the admin request. A successful result sets the
            // charge calculator status to 200 and clears the log, while a timeout or failure keeps
            // the log for the next round.
            ResponseStatus ret = future.get(TcpConnection.readTimeout, TimeUnit.MILLISECONDS);
            if (ret != null && ret != ResponseStatus.Error) {
                CallRouter.chargeCalculator.setStatusCode(200);
                log = new StringBuilder();
            }
        } catch (Exception e) {
            Session.logError("exception", "Exception send hisitory. ", e);
        } finally {
            // Shutting down lets the worker thread exit after its task, even when the wait timed
            // out.
            executor.shutdown();
        }
    }
}
