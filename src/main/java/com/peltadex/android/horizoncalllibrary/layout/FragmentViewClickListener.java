/*
 * Hands the clicked view unchanged to the owning fragment's onChooseImage, which handles the
 * click.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FragmentViewClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    FragmentViewClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onChooseImage(v);
    }
}
