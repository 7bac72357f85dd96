/*
 * Calls RegisterStartFragment.startReregister, which opens ReregisterActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ReregisterClickListener implements View.OnClickListener
{
    final RegisterStartFragment fragment;

    ReregisterClickListener(RegisterStartFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0)
    {
        fragment.startReregister();
    }
}
