/*
 * Single-field cancel dialog on the entry layout. After the parent builds the view it looks up the
 * text field, so subclasses can read the typed value through valueField.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class EntryDialog extends CancelDialog {
    protected EditText valueField;

    public EntryDialog(Activity activity, String title, String message) {
        super(activity, title, message);
    }

    @Override
    protected View createView() {
        View view = super.createView();
        valueField = (EditText) view.findViewById(ViewIds.editTextValue);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_entry;
    }
}
