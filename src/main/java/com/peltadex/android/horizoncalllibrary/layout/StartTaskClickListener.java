/*
 * Starts a new ContactChecker on each click, built on MainActivity.instance with both flags true
 * and run through executeTask with an empty argument array.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.call.ContactChecker;

class StartTaskClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    StartTaskClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new ContactChecker(MainActivity.instance, true, true).executeTask(new String[0]);
    }
}
