/*
 * Handles a back tap on one of two screens. A listener built for the group-creation screen closes
 * it with finish(). One built for the web view screen forwards the tap to that screen's
 * onBackPressed handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class BackClickListener implements View.OnClickListener{

    final WebViewActivity activity;

    final CreateGroupActivity createGroupActivity;

    BackClickListener(WebViewActivity activity){
        this.activity=activity;
        this.createGroupActivity=null;
    }

	BackClickListener(CreateGroupActivity activity)
	{
		this.activity = null;
		this.createGroupActivity = activity;
	}

    @Override
    public void onClick(View v) {
        if (createGroupActivity != null) {
            createGroupActivity.finish();
            return;
        }
        activity.onBackPressed();
    }
}
