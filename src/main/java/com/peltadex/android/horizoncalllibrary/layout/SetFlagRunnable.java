/*
 * Sets the static SettingsFragment.topUpTutorialAllowed flag to true when run; the stored fragment
 * is not read.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class SetFlagRunnable implements Runnable {
    final SettingsFragment fragment;

    SetFlagRunnable(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SettingsFragment.topUpTutorialAllowed = true;
    }
}
