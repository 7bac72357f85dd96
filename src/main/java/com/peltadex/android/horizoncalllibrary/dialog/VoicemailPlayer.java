/*
 * Voicemail player for the proximity playback dialog that allows one playback at a time across all
 * instances, using a static flag guarded by a static lock. Playback is passed to the parent once
 * the flag is claimed. Progress updates drive the dialog's shared progress bar and time label.
 * When playback finishes, the player may start a call and then resets the display.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayParams;

public class VoicemailPlayer extends com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayer {
    protected int callId;
    protected long targetId;
    protected int progress = 0;
    protected boolean saveWhenDone = false;
    protected Activity activity;
    private static Object LOCK = new Object();
    private static boolean playing2 = false;
    private boolean started = false;

    public VoicemailPlayer(Activity activity, int playId, long targetId, int callId, boolean playVoicemail,
                           int duration, String description, boolean saveWhenDone) {
        super(playId, callId, playVoicemail, duration, description);
        this.activity = activity;
        // The callId field takes the playId argument and is later passed to startCall; the callId
        // argument goes only to the parent.
        this.callId = playId;
        this.targetId = targetId;
        this.saveWhenDone = saveWhenDone;
    }

    @Override
    protected Boolean playInBackground(final VoicemailPlayParams... params) {
        // The check and the set happen together under LOCK, so two players starting at once cannot
        // both claim playback. The one that loses returns false without playing.
        synchronized (LOCK) {
            if (playing2) {
                Session.logDebug(ProximityPlaybackDialog.TAG, "Player already started. Exiting.");
                return false;
            } else {
                Session.logDebug(ProximityPlaybackDialog.TAG, "Starting VoicemailPlayer...");
                playing2 = true;
                // Marks that this instance claimed playback, so handleFinished ignores runs that
                // exited early.
                started = true;
            }
        }
        return super.playInBackground(params);
    }

    @Override
    public void stop() {
        // Releases the shared flag so another player can start.
        VoicemailPlayer.playing2 = false;
        super.stop();
    }

    protected void handleCancelled(final Boolean result) {
        stop();
    }

    protected void updateProgress(final Integer... values) {
        progress = values[0];
        refreshProgressUi();
    }

    public void refreshProgressUi() {
        ProximityPlaybackDialog.playbackProgress.setProgress(progress);
        ProximityPlaybackDialog.playTimeView.setText(formatElapsed());
    }

    protected void handleFinished(final Boolean result) {
        if (!started) {
            return;
        }
        final long elapsed = System.currentTimeMillis() - lastProgressTime;

        // A call starts when progress reached 90 or more, or when more than durationSeconds has
        // passed since the last progress time. For example, a duration of 20 needs over 20000 ms.
        if (progress >= 90 || elapsed > durationSeconds * 1000) {
            ProximityPlaybackDialog.startCall(activity, callId, targetId);
        }
        VoicemailPlayer.playing2 = false;
        progress = 0;

        resetDisplay();
    }

    public void resetDisplay() {
        ProximityPlaybackDialog.playbackProgress.setProgress(progress);
        ProximityPlaybackDialog.playTimeView.setText("00:00");
    }

    protected String formatElapsed() {
        final long elapsed = System.currentTimeMillis() - lastProgressTime;
        // Minutes and seconds are each taken modulo 60: 125000 ms gives 02:05, and so does 3725000
        // ms, because whole hours drop out.
        final int seconds = (int) (elapsed / 1000) % 60;
        final int minutes = (int) (elapsed / (1000 * 60) % 60);
        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return playInBackground((VoicemailPlayParams[]) params);
    }

    @Override
    protected void onCancelled(final Object result) {
        handleCancelled((Boolean) result);
    }

    @Override
    protected void onPostExecute(final Object result) {
        handleFinished((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(final Object[] values) {
        updateProgress((Integer[]) values);
    }
}
