/*
 * Click handler whose onClick does nothing, so a tap on the view it is attached to has no effect;
 * it stores the ViewContactActivity it was built with, but onClick never reads it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ContactNameNoOpClickListener implements OnClickListener {

    final ViewContactActivity activity;

    ContactNameNoOpClickListener(ViewContactActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        /* do nothing */
    }
}
