/*
 * Main settings menu. Rows and buttons open the call, privacy and recordings screens and other
 * pages, two toggles share one listener, and a popup lists the files found in the recordings
 * folder. onCreate builds everything inside one try, so an exception partway is logged and later
 * rows are left without listeners. Each onResume first fills in privacy defaults that were never
 * set, then syncs the hide-keyboard toggle and hides the synchronize row for SMS-only sessions.
 * Several views live in static fields, which lets requestRefresh and the refresh handler act
 * without an instance reference.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.AnimRes;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;

public class SettingsMainActivity extends BaseActivity {

    {
        // Instance initializer: runs for each instance.
        activityCode = "K1";
    }

    /**
     * Tag passed to Session.logError, so failures here are logged under this class.
     */
    static final String className = SettingsMainActivity.class.getName();

    protected Button backButton;
    protected static Button synchronizeButton;
    protected ToggleButton hideKeyboardToggle;
    protected ToggleButton tutorialToggle;
    // dummy focus view
    protected static EditText dummyEditText;
    protected static LinearLayout callSettingsRow;
    protected static LinearLayout privacySettingsRow;
    // layouts
    protected static LinearLayout recordingsRow;
    protected static LinearLayout historyRow;
    protected static LinearLayout feedbackRow;
    protected static LinearLayout aboutRow;
    protected static LinearLayout synchronizeRow;
    protected static LinearLayout hideKeyboardRow;
    protected LinearLayout advancedFocusRow;
    protected LinearLayout backRow;
    // textview
    protected static TextView recordingsLabel;
    public ListPopupWindow recordingsPopup;
    protected File[] recordingFiles;
    // Misc
    protected final Handler uiHandler = new Handler();
    protected static String loginErrorMessage;
    protected static String appNumber;
    protected static String purchaseDidPage;

    /**
     * Loaded again in every onCreate and kept static; onResume starts it on the synchronize
     * button.
     */
    protected static Animation rotateAnimation;
    /**
     * Static, so it is built once when the class loads and is shared by all instances.
     */
    static final Handler refreshHandler = new SyncAnimationClearHandler();

    /********************************************************************
     * Handlers
     ********************************************************************/
    public static void requestRefresh() {
        // The message carries no code or data, so the handler acts on its arrival alone.
        Message completeMessage = new Message();
        refreshHandler.sendMessage(completeMessage);
    }

    /********************************************************************
     * Listeners
     ********************************************************************/

    public void CreditTopUp(View v) {
        // Each of these click methods builds its intent from the clicked view's context and does
        // not finish this screen, so Back returns here.
        startActivity(new Intent(v.getContext(), VoucherTopUpActivity.class));
    }

    public void ShowCallSettings(View v) {
        startActivity(new Intent(v.getContext(), SettingsCallActivity.class));
    }

    public void ShowPrivacySettings(View v) {
        startActivity(new Intent(v.getContext(), SettingsPrivacyActivity.class));
    }

    // show recordings
    public void ShowRecordingsSettings(View v) {
        startActivity(new Intent(v.getContext(), SettingsRecordingActivity.class));
    }

    protected void hideSynchronizeRow() {
        // This only ever hides the row; when the session is not SMS-only, the layout's own
        // visibility is left as it is.
        if (Session.isSmsOnlyApp) {
            synchronizeRow.setVisibility(View.GONE);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the dummy field's window token, so onCreate must already have set dummyEditText;
        // onPause wraps the call in a try for that case.
        imm.hideSoftInputFromWindow(dummyEditText.getWindowToken(), 0);
    }

    public void synchronize() {
        // Opens MainActivity's usage history page, with this screen as the context.
        MainActivity.openUsageHistory(this);
    }

    public void showHistory() {
        // Opens MainActivity's feedback page, with this screen as the context.
        MainActivity.openFeedback(this);
    }

    protected void applyDefaultSettings() {
        try {

            // Each setting has a companion "Set" flag that records that its default has been
            // applied. On the first run CaptureSMSSet is false, so CaptureSMS becomes true and the
            // flag is set. Later runs see the flag and leave CaptureSMS alone, even after the user
            // has turned it off. The typing and online-status settings below follow the same
            // pattern.
            if (!SettingsStore.getBoolean(Setting.CaptureSMSSet)) {
                SettingsStore.setBoolean(Setting.CaptureSMS, true);
                SettingsStore.setBoolean(Setting.CaptureSMSSet, true);
            }

            if (!SettingsStore.getBoolean(Setting.SendTypingAndSeenSet)) {
                SettingsStore.setBoolean(Setting.SendTypingAndSeen, true);
                SettingsStore.setBoolean(Setting.SendTypingAndSeenSet, true);
            }

            if (!SettingsStore.getBoolean(Setting.ShareOnlineStatusSet)) {
                SettingsStore.setBoolean(Setting.ShareOnlineStatus, true);
                SettingsStore.setBoolean(Setting.ShareOnlineStatusSet, true);
            }

            // Runs after the defaults, so the toggle matches the stored value on each resume. Any
            // exception from the store or the toggle is logged, and the rest of the method is
            // skipped.
            hideKeyboardToggle.setChecked(SettingsStore.getBoolean(Setting.HideKeyboardOnSendMessage));
        } catch (Exception ex) {
            Session.logError(className, "Exception loading advanced" + " settings", ex);
        }
    }

    /********************************************************************
     * Activity Framework
     ********************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(LayoutResources.settings_main);

            // Loaded before any view lookup, so the animation exists even if a later step throws.
            rotateAnimation = AnimationUtils.loadAnimation(this, AnimRes.rotate);

            // Views
            hideKeyboardToggle = (ToggleButton) findViewById(ViewIds.toggleButtonHideKeyboardOnSendMessage);
            tutorialToggle = (ToggleButton) findViewById(ViewIds.toggleButtonShowTutorial);
            // dummy focus view
            dummyEditText = (EditText) this.findViewById(ViewIds.editTextDummy);

            // Linear Layouts
            callSettingsRow = (LinearLayout) findViewById(ViewIds.tableRowCallSettings);
            privacySettingsRow = (LinearLayout) findViewById(ViewIds.tableRowPrivacySettings);
            // layouts
            historyRow = (LinearLayout) findViewById(ViewIds.tableRowHistory);
            feedbackRow = (LinearLayout) findViewById(ViewIds.tableRowFeedback);
            aboutRow = (LinearLayout) findViewById(ViewIds.tableRowAbout);
            hideKeyboardRow = (LinearLayout) findViewById(ViewIds.tableRowHideKeyboardOnSendMessage);
            synchronizeRow = (LinearLayout) findViewById(ViewIds.tableRowSynchronize);
            // recordings
            recordingsRow = (LinearLayout) findViewById(ViewIds.tableRowRecordings);
            recordingsLabel = (TextView) findViewById(ViewIds.textViewRecordings);
            // The recordings row may be absent from the layout; in that case no visibility,
            // listener or popup is set up.
            if (recordingsRow != null) {

                if (SettingsStore.getBoolean(Setting.RecordingEnabled)) {
                    recordingsRow.setVisibility(View.VISIBLE);
                } else {
                    recordingsRow.setVisibility(View.GONE);
                }

                recordingsRow.setOnClickListener(new RecordingsSettingsClickListener(this));
                String RootDir = Environment.getExternalStorageDirectory().getPath();
                // create file object on recordings folder directory
                recordingFiles = new File(Constants.recordingsFolder).listFiles();
                if (recordingFiles != null) {
                    // create string array of the file names in the recordings folder
                    String[] recordings = new String[recordingFiles.length];
                    // loop through file objects and populate string array
                    for (int i = 0; i < recordingFiles.length; i++) {
                        // Names keep the order in which listFiles returns the files, and the
                        // platform does not sort them.
                        recordings[i] = recordingFiles[i].getName();
                    }
                    // create popup list
                    recordingsPopup = new ListPopupWindow(this);
                    // layout list items in popup
                    recordingsPopup.setAdapter(new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1, recordings));
                    // anchor popup on recordings text
                    recordingsPopup.setAnchorView(recordingsLabel);
                    // make popup modal
                    recordingsPopup.setModal(true);
                    // add listener for when popup item is clicked
                    recordingsPopup.setOnItemClickListener(new RecordingItemClickListener(this));
                }
            }

            // resources
            Resources resources = this.getResources();
            purchaseDidPage = resources.getString(StringResourceIds.purchase_did_page);

            // Errors
            loginErrorMessage = this.getString(StringResourceIds.Error_Login);

            // A single listener instance is shared by the hide-keyboard and tutorial toggles.
            SettingsMainToggleListener toggleListener = new SettingsMainToggleListener(this);

            // Back button
            backButton = (Button) findViewById(ViewIds.buttonBack);
            backButton.setOnClickListener(new SettingsMainFinishListener(this));
            // synchronize button
            synchronizeButton = (Button) findViewById(ViewIds.buttonSynchronize);
            synchronizeButton.setOnClickListener(new SettingsMainSyncClickListener(this));

            // configure call settings
            callSettingsRow.setOnClickListener(new SettingsMainCallClickListener(this));
            privacySettingsRow.setOnClickListener(new SettingsMainPrivacyClickListener(this));
            // show history
            historyRow.setOnClickListener(new SettingsMainActionListener(this));
            // show feedback
            feedbackRow.setOnClickListener(new SettingsActionClickListener(this));
            // show about
            aboutRow.setOnClickListener(new SettingsOpenClickListener(this));

            hideKeyboardToggle.setOnCheckedChangeListener(toggleListener);
            tutorialToggle.setOnCheckedChangeListener(toggleListener);

            advancedFocusRow = (LinearLayout) findViewById(ViewIds.linearLayoutDummyFocusAdvancedSettings);
            // back
            backRow = (LinearLayout) findViewById(ViewIds.linearLayoutBack);

            appNumber = resources.getString(StringResourceIds.Text_App_Number);
            // The raw string is passed through Session.replaceAppName before it is kept.
            appNumber = Session.replaceAppName(appNumber);

            backRow.setOnClickListener(new SettingsMainBackRowClickListener(this));

            advancedFocusRow = (LinearLayout) findViewById(ViewIds.linearLayoutDummyFocusAdvancedSettings);
        } catch (Exception ex) {
            // Any failure above is logged here instead of crashing the screen; views after the
            // failing step stay null or have no listener.
            Session.logError(className, "Error creating SettingsMainActivity.", ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // If onCreate failed before dummyEditText was found, hideKeyboard throws; the catch logs
        // it so the pause still completes.
        try {
            this.hideKeyboard();
        } catch (Exception ex) {
            Session.logError(className, "Error Pausing Settings.", ex);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // In secure mode, the rotate animation loaded in onCreate starts on the synchronize button
        // each time the screen resumes.
        if (Session.isSecureMode()) {
            synchronizeButton.startAnimation(rotateAnimation);
        }
        // Defaults are applied on every resume rather than once; the "Set" flags keep this from
        // overriding later choices.
        applyDefaultSettings();
        hideSynchronizeRow();
    }
}
