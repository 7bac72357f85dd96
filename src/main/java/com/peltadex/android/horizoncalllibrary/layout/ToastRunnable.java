/*
 * Shows the stored message as a long toast in the fragment's activity; being a Runnable, it can be
 * posted to the main thread from other threads.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final SettingsFragment fragment;
    final String message;

    ToastRunnable(SettingsFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
