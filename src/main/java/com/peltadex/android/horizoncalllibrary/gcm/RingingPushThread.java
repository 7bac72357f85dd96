/*
 * Runs the receiver's ringing-push handling on its own thread, so routing setup and startRinging
 * happen away from the broadcast thread.
 */
package com.peltadex.android.horizoncalllibrary.gcm;

import android.os.Bundle;

final class RingingPushThread extends Thread {
    private final MyGCMReceiver receiver;
    private final Bundle bundle;
    RingingPushThread(MyGCMReceiver receiver, Bundle bundle) {
        this.receiver = receiver;
        this.bundle = bundle;
    }
    @Override public void run() {
        // The ResponseStatus returned is discarded; outcomes show only through logs and the
        // ringing screen.
        receiver.handleRingingPush(bundle);
    }
}
