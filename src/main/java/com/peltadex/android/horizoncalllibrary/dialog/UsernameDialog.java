/*
 * Username entry dialog. It uses its own layout through getLayoutId, then sets up the value field
 * for person-name text, caps it at 20 characters, sets a hint and attaches UsernameTextWatcher.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class UsernameDialog extends EntryDialog
{

    protected String username;

    public UsernameDialog(Activity activity, String title,
            String question)
    {
        super(activity, title, question);
    }

    @Override
    protected View createView()
    {
        View view = super.createView();
        // Looked up again by id in the view that the superclass returned, and reassigned before
        // the filter and the watcher are attached.
        valueField = (EditText) view.findViewById(ViewIds.editTextValue);
        valueField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        InputFilter[] fArray = new InputFilter[1];
        // The length filter cuts typed or pasted text down to 20 characters.
        fArray[0] = new InputFilter.LengthFilter(20);
        valueField.setFilters(fArray);
        valueField.addTextChangedListener(new UsernameTextWatcher(this));
        valueField.setHint(StringResources.usernameHint);
        return view;
    }

    @Override
    protected int getLayoutId()
    {
        return LayoutResources.abbey_dialog_entry_username;
    }

}
