/*
 * States of the greeting recorder, in the order it moves through them.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

public enum RecordingState {
    PreRecord,
    Recording,
    Confirming,
    Uploading
}
