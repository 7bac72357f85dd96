/*
 * Routes a click to the owning fragment's onRefreshHook; the clicked view is not passed on.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FragmentCancelClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    FragmentCancelClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onRefreshHook();
    }
}
