/*
 * Forwards a click on the view it is attached to into the fragment's closeDialog, which dismisses
 * that MessageDialogFragment.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener
{
    final MessageDialogFragment dialog;

    DismissClickListener(MessageDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.closeDialog();
    }
}
