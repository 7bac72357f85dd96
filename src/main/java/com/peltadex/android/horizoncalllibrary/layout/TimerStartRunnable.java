/*
 * Runnable that posts one empty message to the shared voicemail timer handler, which advances the
 * shown time one second.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class TimerStartRunnable implements Runnable
{
    TimerStartRunnable(QuickVoicemailActivity activity) {
        this.activity = activity;
    }

    public void run()
    {
    	QuickVoicemailActivity.timerHandler.sendMessage(QuickVoicemailActivity.timerHandler.obtainMessage());
    }
    
    final QuickVoicemailActivity activity;
}
