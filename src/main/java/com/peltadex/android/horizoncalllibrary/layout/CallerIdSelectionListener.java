/*
 * Stores the caller id picked in a spinner as the UserCID setting, parsing the selected entry of
 * SettingsFragment.callerIds as a long.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

final class CallerIdSelectionListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An entry such as "4412" becomes 4412L; a non-numeric entry makes parseLong throw
        // NumberFormatException.
        Long newCid = Long.parseLong(((String) SettingsFragment.callerIds.get(pos)));
        SettingsStore.setLong(Setting.UserCID, newCid.longValue());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
