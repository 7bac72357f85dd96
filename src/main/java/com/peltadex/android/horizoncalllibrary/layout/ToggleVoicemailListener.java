/*
 * Toggles the voicemail box: the stored VoicemailBoxFeatureEnabled flag is flipped at once, then a
 * ToggleVoicemailTask asks the server to match and reverts the flag on failure. The click waits
 * for that task, syncs the voicemail checkbox with the final flag, and opens a greeting recorder
 * when the feature is now on.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.dialog.GreetingRecorder;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class ToggleVoicemailListener implements View.OnClickListener {
    final SettingsFragment fragment;

    ToggleVoicemailListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        boolean show = SettingsStore.getBoolean(Setting.VoicemailBoxFeatureEnabled);
        // Flipped before the task is submitted, so the task's revert on failure restores the
        // original value.
        SettingsStore.setBoolean(Setting.VoicemailBoxFeatureEnabled, !show);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        final Future<ResponseStatus> responseFuture = executor.submit(new ToggleVoicemailTask(this));
        try {
            // The click blocks for up to TcpConnection.readTimeout milliseconds; a timeout throws,
            // which the catch logs, leaving the checkbox unchanged.
            ResponseStatus responseStatus = responseFuture.get(TcpConnection.readTimeout, TimeUnit.MILLISECONDS);
            if (responseStatus == null) {
                return;
            }
            if (responseStatus != ResponseStatus.Error) {
                CallRouter.chargeCalculator.setStatusCode(200);
            }
            // Read again after the task, since a failed request has already flipped the flag back.
            boolean enabled = SettingsStore.getBoolean(Setting.VoicemailBoxFeatureEnabled);
            SettingsFragment.voicemailBoxToggle.setChecked(enabled);
            if (enabled) {
                GreetingRecorder r = new GreetingRecorder(fragment.getActivity(), StringResources.voicemailGreetingTitle, StringResources.voicemailGreetingMessage);
                r.show();
            }
        } catch (Exception e) {
            Session.logError(SettingsFragment.TAG, "Exception enabling voicemail box. ", e);
        } finally {
            // In finally so the executor stops taking work on every path, including the early
            // return.
            executor.shutdown();
        }
    }
}
