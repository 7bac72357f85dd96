package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Back button that acts exactly like the system back key.
 */
class BackClickListener implements View.OnClickListener{

    final WebViewActivity activity;

    BackClickListener(WebViewActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
