package com.peltadex.android.horizoncalllibrary.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the dialog's username equal to what the value field holds while it is typed.
 */
class UsernameTextWatcher implements TextWatcher
{
    final UsernameDialog owner;

    UsernameTextWatcher(UsernameDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        owner.username = editable.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
