/*
 * Handles a press of the record button: deletes the files in the recording folder that
 * ProgressMediaFilter accepts, disables the dialog's OK button, then advances the recording state
 * through toggleRecording.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;

class RecordClickListener implements View.OnClickListener
{
    final RecordDialog dialog;
    final RecordDialog recordDialog;

    RecordClickListener(RecordDialog dialog, RecordDialog recordDialog)
    {

        this.dialog = dialog;
        this.recordDialog = recordDialog;
    }

    @Override
    public void onClick(View v)
    {
        File recordingDir = new File(Constants.getRecordingFolderPath());
        File[] progressMediaFiles = recordingDir.listFiles(
                new ProgressMediaFilter(this));
        // listFiles returns null when the folder is missing or cannot be read, and then nothing is
        // deleted.
        if (progressMediaFiles != null)
        {
            for (File eachFile : progressMediaFiles)
            {
                // A failed delete is only logged; the press still goes on to toggle recording.
                if (!eachFile.delete())
                {
                    Session.logDebug(RecordDialog.TAG,
                            "Cannot remove " + eachFile);
                }
            }
        }
        dialog.okButton.setEnabled(false);
        recordDialog.toggleRecording(dialog.fragment);
    }
}
