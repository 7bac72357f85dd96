package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

/**
 * The confirm button of a BaseDialog message: it closes the dialog.
 */
class ConfirmClickListener implements View.OnClickListener
{
    final BaseDialog owner;

    ConfirmClickListener(BaseDialog owner)
    {
        this.owner = owner;
    }

    public void onClick(View v)
    {
        owner.dismiss();
    }
}
