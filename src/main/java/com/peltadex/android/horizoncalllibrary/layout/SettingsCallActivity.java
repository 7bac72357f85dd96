/*
 * Shows the call settings: stored GPS coordinates, country and area codes, and the automatic
 * quality switch. It also wires buttons that start the GPS and country-code tasks. onCreate finds
 * the views and attaches listener objects. onResume reloads every shown value from SettingsStore
 * through refreshSettings, so changes made by those tasks appear when the screen returns. Most
 * views are kept in static fields, so updateGpsDisplay can be called without a reference to the
 * activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.text.DecimalFormat;

public class SettingsCallActivity extends BaseActivity {

    // Views
    protected static TextView gpsLatitudeView;
    protected static TextView gpsLongitudeView;
    protected static TextView countryCodeView;
    protected static TextView areaCodeView;
    protected static Button setCountryCodeButton;
    protected static Button setGpsButton;
    protected static ToggleButton autoQualityToggle;
    protected Button backButton;
    protected EditText dummyEditText;
    // LinearLayout
    protected static LinearLayout autoQualityRow;
    // Translated strings
    protected static String countryCodeLabel;

    /********************************************************************
     * Helpers
     ********************************************************************/

    public static void updateGpsDisplay() {
        // Static callers may run this before any instance has found its views; the latitude check
        // skips the update then, and the longitude view is taken as set together with it.
        if (gpsLatitudeView != null) {
            // The pattern keeps at most two decimals and drops trailing zeros: 51.4779 shows as
            // "51.48" and 2.0 as "2".
            DecimalFormat format = new DecimalFormat("#.##");
            gpsLatitudeView.setText(format.format(SettingsStore.getFloat(Setting.GPSLatitude)));
            gpsLongitudeView.setText(format.format(SettingsStore.getFloat(Setting.GPSLongitude)));
        }
    }

    protected void GetGPS() {
        SettingsRatesTask gpsThread = new SettingsRatesTask(this, this);
        // The cast makes the empty array the varargs array itself rather than a single element, so
        // the task receives no arguments.
        gpsThread.executeTask((Object[]) new String[0]);
    }

    public void SetCountryCode() {
        // Built with this activity as both of its first two arguments, the translated country-code
        // label loaded in onCreate, and an empty string.
        SettingsCountdownTask countryCodeThread = new SettingsCountdownTask(this, this, countryCodeLabel, "");
        countryCodeThread.show();
        // prevents keyboard from showing on focus
        EditText dummy = (EditText) findViewById(ViewIds.editTextDummy);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the soft keyboard against the dummy field's window keeps it closed while the
        // country-code task is showing.
        imm.hideSoftInputFromWindow(dummy.getWindowToken(), 0);
    }

    protected void refreshSettings() {
        updateGpsDisplay();

        int result = SettingsStore.getInt(Setting.CountryCode);
        // A stored 0 counts as unset and shows an empty field; a stored 44 shows as "44".
        if (result != 0) {
            countryCodeView.setText(result + "");
        } else {
            countryCodeView.setText("");
        }

        result = SettingsStore.getInt(Setting.AreaCode);
        // For the area code, a 0 also hides the view, not just its text.
        if (result != 0) {
            areaCodeView.setVisibility(View.VISIBLE);
            areaCodeView.setText(result + "");
        } else {
            areaCodeView.setVisibility(View.GONE);
            areaCodeView.setText("");
        }

        boolean enabled = SettingsStore.getBoolean(Setting.EnableAutomaticQualitySwitching);
        autoQualityToggle.setChecked(enabled);

    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dummyEditText.getWindowToken(), 0);
    }

    /********************************************************************
     * Activity Framework
     ********************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.settings_call);

        countryCodeLabel = getResources().getString(StringResourceIds.Text_Country_Code);

        // Views
        backButton = (Button) findViewById(ViewIds.buttonBack);
        dummyEditText = (EditText) findViewById(ViewIds.editTextDummy);
        backButton.setOnClickListener(new SettingsFinishClickListener(this));

        gpsLatitudeView = (TextView) findViewById(ViewIds.textViewGPSLatitude);
        gpsLongitudeView = (TextView) findViewById(ViewIds.textViewGPSLongitude);
        countryCodeView = (TextView) findViewById(ViewIds.textViewCountryCode);
        areaCodeView = (TextView) findViewById(ViewIds.textViewAreaCode);
        setCountryCodeButton = (Button) findViewById(ViewIds.buttonSetCountryCode);
        setGpsButton = (Button) findViewById(ViewIds.buttonSetGPS);
        // LinearLayout
        autoQualityRow = (LinearLayout) findViewById(ViewIds.tableRowAutoQualitySwitch);
        // Toggle Buttons
        autoQualityToggle = (ToggleButton) findViewById(ViewIds.toggleButtonAutoQualityAdjustment);

        // Listeners
        setCountryCodeButton.setOnClickListener(new CountryCodeClickListener(this));
        setGpsButton.setOnClickListener(new GpsClickListener(this));

        // Only the row's visibility depends on whether the feature is allowed; the toggle inside
        // it still tracks the separate enable setting.
        if (SettingsStore.getBoolean(Setting.AllowAutomaticQualitySwitching)) {
            autoQualityRow.setVisibility(View.VISIBLE);
        } else {
            autoQualityRow.setVisibility(View.GONE);
        }
        autoQualityToggle.setOnCheckedChangeListener(new QualitySwitchListener(this));

        // The change listener is already attached, so this call reaches QualitySwitchListener
        // whenever the stored value differs from the toggle's current state.
        autoQualityToggle.setChecked(SettingsStore.getBoolean(Setting.EnableAutomaticQualitySwitching));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first after onCreate, so onCreate leaves the codes
        // and the GPS text to this call.
        refreshSettings();
    }
}
