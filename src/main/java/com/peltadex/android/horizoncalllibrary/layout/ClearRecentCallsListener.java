/*
 * Handles the buttons of a confirmation to clear recent calls. The positive button clears them and
 * the negative button does nothing. The constructor that was used decides the path. When built
 * with a dialpad, DialpadFragment.clearRecentCalls runs. Otherwise every Recent_Calls row is
 * deleted and the conversation list is reloaded.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.peltadex.android.horizoncalllibrary.UpdateSource;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;

class ClearRecentCallsListener implements DialogInterface.OnClickListener {
    final MessagesActivity activity;

    final DialpadFragment dialpad;

    ClearRecentCallsListener(final MessagesActivity activity) {
        this.activity = activity;
        this.dialpad = null;
    }

    /** The dialpad's erase-recents confirmation. */
    ClearRecentCallsListener(final DialpadFragment dialpad) {
        this.activity = null;
        this.dialpad = dialpad;
    }

    public void onClick(DialogInterface dialog, int button) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:

                if (dialpad != null) {
                    DialpadFragment.clearRecentCalls();
                    // This break keeps the dialpad path from also running the database delete
                    // below.
                    break;
                }

                // Refreshes the shared static helper before writing. A delete with a null where
                // clause and null arguments removes every row of the table.
                MessagesActivity.dbHelper = DatabaseHelper.getInstance();
                SQLiteDatabase db = MessagesActivity.dbHelper.getWritableDatabase();
                db.delete("Recent_Calls", null, null);
                // Reloads with the current filter text so the list no longer shows the cleared
                // calls.
                MessagesActivity.loadConversation(MessagesActivity.filterText, UpdateSource.Updating_From_Conversation_List);
                break;

            case DialogInterface.BUTTON_NEGATIVE:

                // Do nothing....

                break;
        }
    }
}
