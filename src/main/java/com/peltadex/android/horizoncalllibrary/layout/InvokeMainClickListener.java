/*
 * Opens the conversations screen through MainActivity on click; the stored fragment is not used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class InvokeMainClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    InvokeMainClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MainActivity.openConversations();
    }
}
