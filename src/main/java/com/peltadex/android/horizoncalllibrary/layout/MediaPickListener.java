/*
 * Handles a choice in the picture-or-video picker, shown either from the contact screen's share
 * menu or from the contact history screen. Position 0 opens messaging to pick a picture for the
 * path and position 1 a video; any other position opens nothing. In every case the floating menu
 * is closed and the screen finished. Which menu and screen those are depends on the constructor
 * used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class MediaPickListener implements AdapterView.OnItemClickListener{

    final ShareClickListener owner;
    final ViewClickListener historyOwner;
    final String path;

    MediaPickListener(ShareClickListener owner, final String path){
       this.owner=owner;
       this.historyOwner=null;
       this.path=path;
    }

    /** The same picker on the contact history screen. */
    MediaPickListener(ViewClickListener owner, final String path){
       this.owner=null;
       this.historyOwner=owner;
       this.path=path;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position == 0){
            MainActivity.openMessages(path, ActionType.SELECT_PICTURE,null,null);
        }
        else if (position == 1){
            MainActivity.openMessages(path, ActionType.SELECT_VIDEO,null,null);
        }
        if (historyOwner != null){
            historyOwner.activity.floatingMenuController.close();
            historyOwner.activity.finish();
            return;
        }
        ViewContactActivity.floatingMenu.close();
        owner.activity.finish();
	}

}
