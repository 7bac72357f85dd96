/*
 * Handles the custom progress media toggle: when checked it opens a recording dialog, and when
 * unchecked it removes the stored speex file and clears both the setting and its label.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.dialog.RecordDialog;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;

class CustomProgressMediaListener implements View.OnClickListener {
    final SettingsFragment fragment;

    CustomProgressMediaListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean isChecked = SettingsFragment.customProgressMediaToggle.isChecked();
        String spxFile = Constants.getStorageFolder(false) + "/progress_media.spx";
        String mp3File = Constants.getStorageFolder(false) + "/progress_media.mp3";
        if (isChecked) {
            // The dialog gets the static SettingsFragment.instance rather than the fragment stored
            // in this listener.
            RecordDialog recordDialog = new RecordDialog(SettingsFragment.instance, StringResources.progressMediaDialogTitle, StringResources.progressMediaDialogMessage);
            recordDialog.show();
        } else {
            File spx = new File(spxFile);
            // Deletion is only tried when the file exists, so unchecking with no recorded file
            // still clears the setting and label.
            if (spx.exists()) {
                spx.delete();
            }
            // Storing an empty string leaves the setting present but blank, matching the emptied
            // label.
            SettingsStore.setString(Setting.ChosenCustomProgressMedia, "");
            SettingsFragment.chosenCustomProgressMediaText.setText("");
        }
    }
}
