/*
 * Edits the friendly name in a username dialog: closing it checks the typed text, then pushes it
 * to both name labels, the stored FriendlyName setting and the fragment's list of changed profile
 * fields.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.dialog.UsernameDialog;

public class FriendlyNameDialog extends UsernameDialog {
    final SettingsFragment owner;
    private final Activity activity;

    public FriendlyNameDialog(SettingsFragment owner, Activity activity, String title, String question) {
        super(activity, title, question);
        this.owner = owner;
        this.activity = activity;
    }

    protected void hideKeyboard() {
        InputMethodManager immgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input field's window token tells the input method manager which window's soft
        // keyboard to hide; flag 0 asks for no special hide behaviour.
        immgr.hideSoftInputFromWindow(valueField.getWindowToken(), 0);
        return;
    }

    @Override
    public boolean cancelDialog() {
        username = valueField.getText().toString();
        // Names shorter than two characters, such as "A", show nameTooShort and return false
        // before anything is saved or the parent close runs; "Al" passes.
        if (username.length() < 2) {
            owner.showMessage(SettingsFragment.nameTooShort);
            return false;
        }
        hideKeyboard();
        SettingsFragment.friendlyNameText.setText(String.valueOf(username));
        SettingsFragment.displayFriendlyNameText.setText(username);
        SettingsStore.setString(Setting.FriendlyName, username);
        // The contains check keeps FriendlyName in changedMetaData at most once, however often the
        // dialog is confirmed.
        if (!owner.changedMetaData.contains(ProfileDisplayMode.FriendlyName)) {
            owner.changedMetaData.add(ProfileDisplayMode.FriendlyName);
        }
        return super.cancelDialog();
    }
}
