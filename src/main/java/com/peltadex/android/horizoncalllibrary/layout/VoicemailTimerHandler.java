/*
 * Handler that, for each message on its looper, adds one to the shared elapsed-second counter and
 * shows it as mm:ss after the voicemail prefix; for example, 75 shows as 01:15.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.StringResources;

final class VoicemailTimerHandler extends Handler
{
    VoicemailTimerHandler(Looper looper) {
        super(looper);
    }

    public void handleMessage(Message msg)
   {
        int elapsed = ++QuickVoicemailActivity.elapsedSeconds;
        int minutes = elapsed / 60;
        int seconds = elapsed % 60;
        String time = java.lang.String.format("%02d:%02d", new Object[] { Integer.valueOf(minutes), Integer.valueOf(seconds) });
        QuickVoicemailActivity.timerHolder.getTextView().setText(StringResources.VOICEMAIL_PREFIX + ": " + time);
   }
}
