package com.peltadex.android.horizoncalllibrary.dialog;

/**
 * Runs on the UI thread after the recording limit. The state check makes it do nothing if
 * recording was already stopped.
 */
class RecordingTimeoutTask implements Runnable {
    final GreetingRecorder owner;
    final GreetingRecorder dialog;

    RecordingTimeoutTask(final GreetingRecorder owner, final GreetingRecorder dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.state == RecordingState.Recording) {
            dialog.advance(owner.activity);
        }
    }
}
