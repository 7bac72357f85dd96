/*
 * Clears the shared MenuDialog.menuShowing flag whenever the menu's dialog is dismissed, by any
 * route, so another menu can show.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.content.DialogInterface;

class MenuDismissListener implements DialogInterface.OnDismissListener
{
    final MenuDialog menu;

    MenuDismissListener(MenuDialog menu)
    {
        this.menu = menu;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        MenuDialog.menuShowing = false;
    }
}
