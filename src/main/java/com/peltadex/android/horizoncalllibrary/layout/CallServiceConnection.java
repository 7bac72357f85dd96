/*
 * Receives bind callbacks for the call service and publishes its manager through the static
 * SettingsFragment.callManager, where settings code reads it while the service is bound.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.peltadex.android.horizoncalllibrary.CallBinder;
import com.peltadex.android.horizoncalllibrary.Session;

class CallServiceConnection implements ServiceConnection {
    final SettingsFragment fragment;

    CallServiceConnection(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        SettingsFragment.callManager = ((CallBinder) binder).getManager();
        Session.logDebug(SettingsFragment.TAG, "Call Service Connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Cleared on disconnect so readers of callManager see null rather than a manager from a
        // service that is gone.
        SettingsFragment.callManager = null;
        Session.logDebug(SettingsFragment.TAG, "Call Service has Crashed.");
    }
};
