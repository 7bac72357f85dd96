/*
 * Runnable that toggles the soft keyboard with SHOW_FORCED for the window of the message
 * activity's input field, using the second activity's input method service; because it toggles, it
 * hides a keyboard that is already shown.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable
{
    ShowKeyboardRunnable(QuickMessageActivity messageActivity, Activity activity) {
        this.messageActivity = messageActivity;
        this.activity = activity;
    }

    public void run()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
        inputMethodManager.toggleSoftInputFromWindow(messageActivity.messageInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }
    
    final QuickMessageActivity messageActivity;
    final Activity activity;
    
}
