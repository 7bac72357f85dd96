package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

/**
 * Listener for the Cancel button of a MenuDialog.
 */
class MenuCancelClickListener implements View.OnClickListener
{
    final MenuDialog menu;

    /**
     * Construct the listener
     */
    MenuCancelClickListener(MenuDialog menu)
    {
        this.menu = menu;
    }

    @Override
    public void onClick(View v)
    {
        // dismiss also clears the shared showing flag.
        menu.dismiss();
    }
}
