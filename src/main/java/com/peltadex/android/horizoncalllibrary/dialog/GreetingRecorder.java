/*
 * Dialog that records, confirms and uploads a voicemail greeting through the state field. Each OK
 * press calls advance. From PreRecord it runs a 3-2-1 fade countdown that then starts the
 * recorder. From Recording it stops and waits for confirmation. From Confirming it either moves
 * the file to the media directory or schedules an upload and a close. A 10-second timeout ends
 * recording, and the label keeps fading while recording runs.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.sending.AttachmentSendTask;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailRecorder;

import java.io.File;

public class GreetingRecorder extends CancelDialog {
    private static final String TAG = GreetingRecorder.class.getName();
    final Activity activity;
    final VoicemailRecorder recorder;
    /**
     * Written only by startCountdown and advance, in the order PreRecord, Recording, Confirming,
     * Uploading.
     */
    RecordingState state = RecordingState.PreRecord;

    private boolean replaceExisting = false;

    public GreetingRecorder(Activity activity, String title, String message) {
        super(activity, title, message, true);

        this.activity = activity;

        // Earlier greeting_*.spx files in the recording directory are deleted before the new
        // recorder is made. A failed delete is only logged, and when listFiles returns null, for
        // example for a missing directory, the loop is skipped.
        File files = new File(Constants.getRecordingDir());
        File[] fileList = files.listFiles(new GreetingFileFilter(this));

        if (fileList != null) {
            for (File f : fileList) {
                if (!f.delete()) {
                    Session.logDebug(TAG, "Cannot remove " + f);
                }
            }
        }

        recorder = new VoicemailRecorder(-1L, "greeting.spx");
        // These calls run in the constructor, so the parent constructors must already have built
        // dialog, okButton and cancelButton.
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                DrawableIds.record_greeting_icon);
        okButton.setText(StringResources.greetingRecordButton);
        okButton.setOnClickListener(new GreetingClickListener(this, this, activity));
        cancelButton.setOnClickListener(new CancelClickListener2(this));
    }

    /**
     * Any count above 0 shows the number, fades the button over one second and, through
     * CountdownAnimationListener, calls this again with the count one lower. So 3 shows 3, 2 and 1
     * over about three seconds, and recording starts at 0.
     */
    final void startCountdown(final Button button, final int count) {

        if (count == 0) {
            state = RecordingState.Recording;
            button.setText(StringResources.greetingStopButton);
            messageView.setText(StringResources.greetingRecordingMessage);
            recorder.executeTask((Object[]) new String[0]);
            // After 10 seconds this advances to Confirming if the state is still Recording, which
            // caps the greeting length. It runs on the UI thread, as it changes the views.
            button.postDelayed(new RecordingTimeoutTask(this, this), 10000L);
            // Starts the repeating label fade over the recording text just set.
            fadeOutLabel(messageView);
        } else {
            button.setText(String.valueOf(count));
            final AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(1000);
            fade.setAnimationListener(new CountdownAnimationListener(this, button, count));
            button.startAnimation(fade);
        }
    }

    /**
     * Loops while recording: each one-second fade ends in LabelAnimationListener, which calls this
     * again. Once state leaves Recording, the next call sets the idle text and the loop stops.
     */
    void fadeOutLabel(final TextView label) {
        if (state != RecordingState.Recording) {
            label.setText(StringResources.greetingIdleMessage);
        } else {
            final AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(1000);
            fade.setAnimationListener(new LabelAnimationListener(this, label));
            label.startAnimation(fade);
        }
    }

    /**
     * The upload below captures the activity argument, not the field of the same name.
     */
    public void advance(Activity activity) {

        if (state == RecordingState.PreRecord) {
            // State stays PreRecord until the countdown reaches 0.
            startCountdown(okButton, 3);
        } else if (state == RecordingState.Recording) {
            state = RecordingState.Confirming;
            // Whether from a press or from the timeout, this stops the recording and the button
            // then offers the confirm step.
            recorder.stopRecording();

            if (replaceExisting) {
                okButton.setText(StringResources.greetingFinalButton);
            } else {
                okButton.setText(StringResources.greetingConfirmButton);
            }

            messageView.setText(StringResources.greetingIdleMessage);
        } else if (state == RecordingState.Confirming) {
            messageView.setText(StringResources.greetingSavingMessage);
            okButton.setText(StringResources.greetingFinalButton);
            // Disabled so the recording cannot be cancelled while saving.
            cancelButton.setEnabled(false);

            if (replaceExisting) {
                // Moves the recording to progress_media.spx in the media directory, then closes
                // the dialog at once with no upload.
                new File(Constants.getRecordingDir() + recorder.getFileName())
                        .renameTo(new File(Constants.getMediaDir(false) + "progress_media.spx"));
            } else {
                // Starts the upload one second later and closes the dialog one second after that,
                // without blocking the UI thread, so the saving text shows meanwhile. Further
                // presses do nothing.
                state = RecordingState.Uploading;
                okButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uploads the recorded file as a voicemail-greeting message, with its
                        // duration taken from the recorder's measured seconds.
                        DataUploadTask task = new AttachmentSendTask(activity, null, 0L, String.valueOf(0),
                                StringResources.greetingMessageText, MessageType.VoiceMailGreeting.getCode(),
                                Constants.getRecordingDir() + recorder.getFileName(), "", TimeProvider.now(), false, 0);
                        task.setDuration(recorder.getDurationSeconds());
                        task.runUpload();
                    }
                }, 1000L);
                okButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelDialog();
                    }
                }, 2000L);
                return;
            }

            cancelDialog();
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_record_greeting;
    }
}
