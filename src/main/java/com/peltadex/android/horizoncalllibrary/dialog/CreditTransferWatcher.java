package com.peltadex.android.horizoncalllibrary.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the credit-transfer amount to whole hundredths: digits after a second decimal place are
 * dropped as they are typed, so "2.509" becomes "2.50". The amount is sent in hundredths.
 */
class CreditTransferWatcher implements TextWatcher
{
    final CreditTransferDialog owner;

    CreditTransferWatcher(CreditTransferDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        String amount = editable.toString();
        int point = amount.indexOf('.');
        if (point >= 0 && amount.length() - point - 1 > 2)
        {
            // Deleting re-enters this watcher with the shortened text, which then passes.
            editable.delete(point + 3, amount.length());
        }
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
