/*
 * Flips the stored ShowSponsorOffers boolean on each click by writing the negation of its current
 * value, so two clicks restore the original; no view is touched.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

class ToggleSponsorOffersListener implements View.OnClickListener {
    final SettingsFragment fragment;

    ToggleSponsorOffersListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean showOffers = SettingsStore.getBoolean(Setting.ShowSponsorOffers);
        SettingsStore.setBoolean(Setting.ShowSponsorOffers, !showOffers);
    }
}
