/*
 * Adds a cancel button to the OK alert dialog. It switches to the confirm-cancel layout and, after
 * the parent builds the view, looks up the cancel button and gives it a CancelClickListener.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class CancelDialog extends AlertDialogOK {

    protected Button cancelButton;

    public CancelDialog(Activity activity, String title, String message) {
        super(activity, title, message);
    }

    public CancelDialog(Activity activity, String title, String message, boolean showDismissorSpinner) {
        super(activity, title, message, showDismissorSpinner);
    }

    @Override
    protected View createView() {
        View view = super.createView();

        // When the parent builds no view, nothing is looked up and cancelButton stays unset.
        if (view != null) {
            cancelButton = (Button) view.findViewById(ViewIds.buttonCancel);
            cancelButton.setOnClickListener(new CancelClickListener(this));
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_confirm_cancel;
    }

    /**
     * Closes the dialog with dismiss() directly, without going through cancelDialog.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }


}
