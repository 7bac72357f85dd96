/*
 * Lists the recordings folder. Each onResume reads the folder again and either fills the list with
 * its file names or shows a no-recordings panel. onCreate only finds views and wires the back
 * button and back row, inside a try that logs failures. The adapter is kept in a public static
 * field and replaced on each resume, so other code can reach the current one.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peltadex.android.horizoncalllibrary.AnimRes;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingsRecordingActivity extends BaseActivity {

    // views
    protected Button backButton;
    protected LinearLayout backRow;
    protected LinearLayout dummyFocusRow;
    protected static EditText dummyEditText;
    protected static ListView recordingsList;
    protected static RelativeLayout noRecordingsLayout;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * creates the activity.
     */
    protected final Handler uiHandler = new Handler();
    protected static Animation rotateAnimation;
    protected File[] recordingFiles;
    public static com.peltadex.android.horizoncalllibrary.support.RecordingsAdapter
            recordingsAdapter;

    {
        // Instance initializer: runs for each instance.
        activityCode = "N1";
    }

    /**
     * Tag passed to Session.logError for failures in this screen.
     */
    private static final String className =
            SettingsRecordingActivity.class.getName();


    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs dummyEditText from onCreate; onPause catches the exception if the field was never
        // found.
        imm.hideSoftInputFromWindow(dummyEditText.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(LayoutResources.settings_recordings);

            rotateAnimation = AnimationUtils.loadAnimation(this, AnimRes.rotate);

            // views
            dummyEditText = (EditText) this.findViewById(ViewIds.editTextDummy);
            recordingsList = (ListView) this.findViewById(ViewIds.listViewRecordings);
            noRecordingsLayout = (RelativeLayout) this.findViewById(ViewIds.relativeLayoutNoRecordings);


            // Back button
            backButton = (Button) findViewById(ViewIds.buttonBack);
            backButton.setOnClickListener(new SettingsRecordingFinishListener(this));
            dummyFocusRow = (LinearLayout) findViewById(ViewIds.linearLayoutDummyFocusAdvancedSettings);

            // back
            backRow = (LinearLayout) this.findViewById(ViewIds.linearLayoutBack);
            backRow.setOnClickListener(new SettingsRecordingBackListener(this));

            // dummy focus layout
            dummyFocusRow = (LinearLayout) findViewById(ViewIds.linearLayoutDummyFocusAdvancedSettings);


        } catch (Exception ex) {
            Session.logError(className, "Error creating SettingsRecordingActivity.", ex);
        }
    }

    @Override
    protected void onPause() {

        try {
            // The keyboard is hidden before handing on to super.onPause, and any failure is logged
            // rather than stopping the pause.
            this.hideKeyboard();
        } catch (Exception ex) {
            Session.logError(className, "Error Pausing Settings.", ex);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String RootDir = Environment.getExternalStorageDirectory().getPath();
        // create file object on recordings folder directory
        File dir = new File(Constants.recordingsFolder);
        recordingFiles = dir.listFiles();
        // A missing folder gives null and an empty one gives a zero-length array; both show the
        // empty panel and hide the list.
        if (recordingFiles != null && recordingFiles.length != 0) {

            noRecordingsLayout.setVisibility(View.GONE);
            recordingsList.setVisibility(View.VISIBLE);

            // The names come from a second read of the folder, and a null filter accepts every
            // entry. They are copied into an ArrayList, which can change size, unlike the
            // fixed-size list that Arrays.asList returns.
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(dir.list(null)));
            // A new adapter is built on each resume, so files added or removed while the screen
            // was away show up.
            recordingsAdapter =
                    new com.peltadex.android.horizoncalllibrary.support.RecordingsAdapter(
                            this, LayoutResources.recording_listitem, ViewIds.textViewId,
                            list);
            recordingsList.setAdapter(recordingsAdapter);


        } else {

            noRecordingsLayout.setVisibility(View.VISIBLE);
            recordingsList.setVisibility(View.GONE);
        }

    }


}
