/*
 * Cancel dialog that uses the enable-secure-conversation layout. It also looks up a
 * change-password button once the parent view is built.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class ChangePasswordDialog extends CancelDialog {
    protected Button changePasswordButton;

    public ChangePasswordDialog(Activity activity, String title, String message) {
        super(activity, title, message);
    }

    @Override
    protected View createView() {
        View view = super.createView();
        // The button is only looked up here and gets no listener.
        changePasswordButton = (Button) view.findViewById(ViewIds.buttonChangePassword);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_enable_secure_conversation;
    }
}
