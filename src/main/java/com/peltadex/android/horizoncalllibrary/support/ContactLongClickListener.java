/*
 * Long-click handler for one recordings row; it passes the row position and tag to
 * RecordingsAdapter.showRecordingMenu.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class ContactLongClickListener implements View.OnLongClickListener
        {
        final RecordingsAdapter owner;
        final int position;
        final String tag;
        ContactLongClickListener(RecordingsAdapter owner,int position,String tag)
                {
                this.owner=owner;
                this.position=position;
                this.tag=tag;
                }
        @Override
        public boolean onLongClick(View arg0)
                {
                owner.showRecordingMenu(position,tag);
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // click or context menu for it.
                return false;
                }
        }
