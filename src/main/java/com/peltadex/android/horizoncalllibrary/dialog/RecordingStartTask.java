/*
 * Runnable that toggles recording on the given RecordDialog with the owner's fragment, but only if
 * the state is still Recording when it runs.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

class RecordingStartTask implements Runnable {
    final RecordDialog owner;
    final RecordDialog recordDialog;

    RecordingStartTask(RecordDialog owner, RecordDialog recordDialog) {
        this.owner = owner;
        this.recordDialog = recordDialog;
    }

    @Override
    public void run() {
        // If the state changed after the task was created, the toggle is skipped.
        if (recordDialog.state == RecordingState.Recording) {
            recordDialog.toggleRecording(owner.fragment);
        }
    }
}
