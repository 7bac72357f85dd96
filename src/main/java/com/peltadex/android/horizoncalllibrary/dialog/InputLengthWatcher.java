/*
 * Reacts to each edit of the owner's primary field, read as a country code, by showing or emptying
 * and hiding the second field and by resetting both fields' maximum lengths.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

class InputLengthWatcher implements TextWatcher
{
    final DoubleEntryDialog owner;

    InputLengthWatcher(DoubleEntryDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        String countryCode = editable.toString();
        int maxPrimaryChars = 3;
        // Only the exact text "1" shows the second field; any other text empties it before hiding
        // it, so a hidden field keeps no old value.
        if (countryCode != null && countryCode.equalsIgnoreCase("1"))
        {
            owner.secondField.setVisibility(View.VISIBLE);
        }
        else
        {
            owner.secondField.setText("");
            owner.secondField.setVisibility(View.GONE);
        }
        int maxSecondaryChars = 10;
        // Examples: "1" gives limits 1 and 3, "7" gives 1 and 10, and any other text, such as
        // "44", keeps 3 and 10.
        if (countryCode != null)
        {
            if (countryCode.equalsIgnoreCase("1"))
            {
                maxPrimaryChars = 1;
                maxSecondaryChars = 3;
            }
            else if (countryCode.equalsIgnoreCase("7"))
            {
                maxPrimaryChars = 1;
                maxSecondaryChars = 10;
            }
            else
            {
                maxSecondaryChars = 10;
            }
        }

        // setFilters replaces the whole array, so any other filter set earlier on either field is
        // dropped.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxPrimaryChars);
        owner.valueField.setFilters(fArray);

        fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxSecondaryChars);
        owner.secondField.setFilters(fArray);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
