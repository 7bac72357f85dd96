/*
 * Opens the platform contact editor for the contact shown in ViewContactActivity. It reads that
 * class's static contactId string, builds the Contacts content URI for it, and starts an
 * ACTION_EDIT intent for a result with request code 20001.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.Session;

class EditContactListener implements OnClickListener {

    final ViewContactActivity activity;

    EditContactListener(ViewContactActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View arg0) {
        long id;
        try {
            // contactId is a static string shared across the class. A null or non-numeric value
            // such as "abc" makes the parse throw; the failure is logged and the click is ignored.
            id = Long.parseLong(ViewContactActivity.contactId);
        } catch (Exception e) {
            Session.logError(ViewContactActivity.TAG, "Invalid contactId", e);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_EDIT);
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        intent.setData(uri);
        // The editor is started only if MainActivity.canResolve accepts the intent; otherwise the
        // click does nothing.
        if (MainActivity.canResolve(intent))
            activity.startActivityForResult(intent, 20001);
    }

}
