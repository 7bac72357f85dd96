/*
 * Sends the toggle-voicemail-box admin command and reports OK when a response arrives without
 * Error status; otherwise it flips the local VoicemailBoxFeatureEnabled flag back and reports
 * Error.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.messages.UserCommand;
import com.peltadex.android.horizoncalllibrary.node.AdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class ToggleVoicemailTask implements Callable<ResponseStatus> {
    final ToggleVoicemailListener listener;

    ToggleVoicemailTask(ToggleVoicemailListener listener) {
        this.listener = listener;
    }

    @Override
    public ResponseStatus call() {

        AdminRequest rq = new AdminRequest(UserCommand.ToggleVoicemailBoxEnabled);
        rq.execute2();
        // A missing response counts as failure, the same as an Error status.
        if (rq.getResponse() != null && rq.getResponse().getStatus() != ResponseStatus.Error) {
            return ResponseStatus.OK;
        } else {
            // revert the local toggle when the server request failed
            boolean show = SettingsStore.getBoolean(Setting.VoicemailBoxFeatureEnabled);
            // Flipping rather than writing a fixed value relies on the flag still holding what
            // ToggleVoicemailListener wrote before submitting this task.
            SettingsStore.setBoolean(Setting.VoicemailBoxFeatureEnabled, !show);
            return ResponseStatus.Error;
        }
    }
}
