/*
 * Confirmation dialog whose cancelDialog deletes a contact. It removes the system contact row by
 * id through the main activity's content resolver, drops the contact from the session and resets
 * the contacts search. On any exception it logs and returns false, but the dialog is dismissed in
 * both cases.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.ContactsFragment;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

public class DeleteContactDialog extends CancelDialog {
    private static final String TAG = DeleteContactDialog.class.getName();
    private final String contactId;

    public DeleteContactDialog(Activity activity, String title, String message, String contactId) {
        super(activity, title, message);
        this.contactId = contactId;
    }

    @Override
    public boolean cancelDialog() {
        try {
            ContentResolver cr = MainActivity.getInstance().getContentResolver();
            // The id becomes the last path segment of the contacts content URI; id 42 gives the
            // contacts URI followed by /42.
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
            cr.delete(uri, null, null);
            Session.deleteContact(contactId);
            ContactsFragment.resetSearch();
        } catch (Exception e) {
            Session.logError(TAG, "Error while deleting contact", e);
            return false;
        } finally {

            // The finally block runs on success and on failure. It dismisses only while the
            // activity exists, is not finishing and the dialog is built.
            if (this.activityRef.get() != null &&
                    !((Activity) this.activityRef.get()).isFinishing() &&
                    dialog != null) {
                dialog.dismiss();
            }

        }

        return true;
    }
}
