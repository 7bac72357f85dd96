/*
 * Two-field dialog for a country code and an area code. Its cancelDialog parses both fields and
 * writes them to settings. It closes only when the pair is accepted; otherwise it returns false
 * and the dialog stays open.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class DoubleEntryDialog extends EntryDialog {

    protected EditText secondField;
    /**
     * Both codes start at 0 and afterwards hold the values parsed by the latest cancelDialog call.
     */
    protected int countryCode = 0;
    protected int areaCode = 0;

    public DoubleEntryDialog(Activity activity, String title, String message) {
        super(activity, title, message);
    }

    @Override
    protected View createView() {
        View view = super.createView();
        valueField = (EditText) view.findViewById(ViewIds.editTextValue);
        secondField = (EditText) view.findViewById(ViewIds.editTextValue2);
        // Only the first field, the country code, gets the length watcher.
        valueField.addTextChangedListener(new InputLengthWatcher(this));
        valueField.setHint(StringResources.countryCodeHint);
        secondField.setHint(StringResources.areaCodeHint);
        return view;
    }

    /**
     * Skips the toast when the activity is gone or finishing.
     */
    protected void showToast(String msg) {
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_double_entry;
    }

    @Override
    public boolean cancelDialog() {
        // When the text does not parse, the stored setting and the field both become 0.
        try {
            countryCode = Integer.parseInt(valueField.getText().toString());
        } catch (NumberFormatException enf) {
            countryCode = 0;
            SettingsStore.setInt(Setting.CountryCode, 0);
        }

        try {
            areaCode = Integer.parseInt(secondField.getText().toString());
        } catch (NumberFormatException enf) {
            areaCode = 0;
            SettingsStore.setInt(Setting.AreaCode, 0);
        }

        // Country code 1 needs an area code of at least 100. With 1 and 55 a toast appears and
        // neither code is written here. With 1 and 555 both codes are saved and the dialog closes.
        if (countryCode == 1 && areaCode < 100) {
            showToast("Area code too short");
        } else {
            SettingsStore.setInt(Setting.CountryCode, countryCode);
            SettingsStore.setInt(Setting.AreaCode, areaCode);

            // A country code of 0, from blank or bad input, is saved but keeps the dialog open.
            // For example, 44 with 20 is saved and closes.
            if (countryCode != 0) {
                return super.cancelDialog();
            }
        }

        return false;
    }
}
