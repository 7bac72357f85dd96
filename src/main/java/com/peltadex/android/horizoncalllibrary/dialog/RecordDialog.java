/*
 * Records a custom progress media clip from the settings screen. The state moves from PreRecord to
 * Recording to Confirming. The first record press counts down from 3 and then starts the recorder.
 * The second press stops it, moves the file from the recording folder into the app folder as
 * progress_media.spx, stores that path in the settings and closes the dialog. The cancel and
 * dismiss paths instead hand the choice back to the settings fragment, or stop the recorder and
 * uncheck the custom option.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailRecorder;

import java.io.File;
import java.io.IOException;

public class RecordDialog extends CancelDialog
{
    static final String TAG = RecordDialog.class.getName();

    protected Button recordButton;
    /**
     * Cast from the Fragment argument, so the constructor throws a ClassCastException for any
     * other fragment type.
     */
    final SettingsFragment fragment;

    RecordingState state;

    private final VoicemailRecorder recorder;

    public RecordDialog(Fragment settingsFragment, String title, String message)
    {
        super(settingsFragment.getActivity(), title, message);
        this.fragment = (SettingsFragment) settingsFragment;

        state = RecordingState.PreRecord;

        // Runs after the superclass constructor has created the dialog through createView, and
        // before the dialog is first shown.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

        // Assigned only after the superclass constructor returns, so recorder is still null while
        // createView runs.
        recorder = new VoicemailRecorder(-1L, "progress_media.spx");
    }

    final void countdown(final Button inRecordButton, final int inRemaining)
    {
        // At zero the recording starts; otherwise the remaining count is shown on the button while
        // it fades out over one second, and the fade listener is given that count.
        if (inRemaining == 0)
        {
            state = RecordingState.Recording;
            inRecordButton.setText(StringResources.recordingButtonText);
            messageView.setText(StringResources.recordingMessage);

            // Starts the recorder task with an empty argument array.
            recorder.executeTask((Object[]) new String[0]);

            // RecordingStartTask runs on the UI thread (it changes the views) after 10 seconds.
            inRecordButton.postDelayed(new RecordingStartTask(this, this), 10000L);

            // Called after state is set to Recording, so fadeOutMessage takes its animated branch.
            fadeOutMessage(messageView);
        }
        else
        {
            inRecordButton.setText(String.valueOf(inRemaining));

            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(1000);
            fade.setAnimationListener(
                    new ButtonFadeListener(this, inRecordButton, inRemaining));
            inRecordButton.startAnimation(fade);
        }
    }

    void fadeOutMessage(final TextView inMessageView)
    {
        // Outside Recording, the not-recording text replaces the message at once and no animation
        // starts.
        if (state != RecordingState.Recording)
        {
            inMessageView.setText(StringResources.notRecordingMessage);
        }
        else
        {
            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(1000);
            fade.setAnimationListener(new TitleFadeListener(this, inMessageView));

            inMessageView.startAnimation(fade);
        }
    }

    @Override
    protected View createView()
    {
        // The superclass runs this during its own constructor, before fragment, state and recorder
        // are assigned, so only views are touched here.
        View view = super.createView();
        if (view != null)
        {
            recordButton = ((Button) view.findViewById(ViewIds.buttonRecord));

            // The same instance is passed twice, so both fields of the listener refer to this
            // dialog.
            recordButton.setOnClickListener(new RecordClickListener(this, this));
        }

        return view;
    }

    public void toggleRecording(Fragment fragment)
    {
        if (state == RecordingState.PreRecord)
        {
            countdown(recordButton, 3);
        }
        else if (state == RecordingState.Recording)
        {
            // Set first, so a later press while in Confirming matches neither branch and does
            // nothing.
            state = RecordingState.Confirming;

            recorder.stopRecording();

            recordButton.setText(StringResources.recordingConfirmText);
            messageView.setText(StringResources.recordingConfirmText);

            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }

            // create the recording folder
            File dir = new File(Constants.getRecordingFolderPath());
            // mkdirs returns false both on failure and when the folder already exists, so the
            // exists check decides what happens next.
            dir.mkdirs();
            if (!dir.exists())
            {
                try
                {
                    dir.createNewFile();
                }
                catch (IOException e)
                {
                    // ignored
                }
            }
            // create the application folder
            dir = new File(Constants.getAppFolderPath(false));
            dir.mkdirs();
            if (!dir.exists())
            {
                try
                {
                    dir.createNewFile();
                }
                catch (IOException e)
                {
                    // ignored
                }
            }
            String newPath = Constants.getAppFolderPath(false) + "progress_media.spx";
            File fromFile = new File(newPath);
            // Any earlier clip at the target path is deleted first; a failed move is only logged,
            // and newPath is still saved below.
            File oldFile = new File(Constants.getRecordingFolderPath() + recorder.getFileName());

            if (fromFile.exists())
            {
                fromFile.delete();
            }
            if (!oldFile.renameTo(fromFile))
            {
                Session.logDebug(TAG,
                        "Failed to move " + oldFile.getAbsolutePath() + " to " +
                        fromFile.getAbsolutePath());
            }

            SettingsStore
                    .setString(Setting.ChosenCustomProgressMedia, newPath);
            SettingsFragment.refreshStatus();

            // state is Confirming at this point, so cancelDialog takes its closing branch.
            cancelDialog();
        }
    }


    @Override
    public void dismissDialog()
    {
        // Unchecks the custom progress media option before closing. Any recording is stopped and
        // the state set back to PreRecord, so RecordingStartTask does not save it.
        state = RecordingState.PreRecord;
        recorder.stopRecording();
        fragment.uncheckCustomProgressMedia();
        dialog.dismiss();
    }

    @Override
    protected int getLayoutId()
    {
        return LayoutResources.abbey_dialog_cancel_mp3_record;
    }

    @Override
    public boolean cancelDialog()
    {
        // In Confirming the dialog is cancelled and dialogShown is cleared. In PreRecord or
        // Recording the fragment is asked to choose custom progress media and the dialog is
        // dismissed, with the recorder left as it is.
        if (state == RecordingState.Confirming)
        {
            if (activityRef.get() != null &&
                    !((Activity) activityRef.get()).isFinishing() && dialog != null)
            {
                dialog.cancel();
            }
            dialogShown = false;
        }
        else //PreRecord or Recording
        {
            fragment.chooseCustomProgressMedia();
            dialog.dismiss();
        }
        // Returns true on both branches.
        return true;
    }
}
