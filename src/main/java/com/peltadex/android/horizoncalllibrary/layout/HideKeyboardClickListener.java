/*
 * Click listener that hides the soft keyboard for the message input's window and then finishes the
 * quick message activity, looking up the input method service through the second activity it was
 * given.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardClickListener implements View.OnClickListener
{
    HideKeyboardClickListener(QuickMessageActivity messageActivity, Activity activity) {
        this.messageActivity = messageActivity;
        this.activity = activity;
    }

    public void onClick(View v)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
        // With flags 0 the keyboard is hidden even if it was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(messageActivity.messageInput.getWindowToken(), 0);
        messageActivity.finish();
    }
    
    final QuickMessageActivity messageActivity;
    final Activity activity;
    
}
