/*
 * Passes the clicked view to the owning fragment's onFindUsersClick, which handles the click.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DelegateClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    DelegateClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onFindUsersClick(view);
    }
}
