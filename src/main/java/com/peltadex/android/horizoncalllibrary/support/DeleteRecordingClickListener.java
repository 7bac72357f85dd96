/*
 * Click handler for one recordings row; it asks RecordingsAdapter to delete the recording at its
 * position and tag, then dismisses the adapter's current popup.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class DeleteRecordingClickListener implements View.OnClickListener
        {
        final RecordingsAdapter owner;
        final int position;
        final String tag;
        DeleteRecordingClickListener(RecordingsAdapter owner,int position,String tag)
                {
                this.owner=owner;
                this.position=position;
                this.tag=tag;
                }
        @Override
        public void onClick(View arg0)
                {
                owner.deleteRecording(position,tag);
                // The popup is dismissed only after deleteRecording returns; if that call throws,
                // the popup stays open.
                owner.currentPopup.dismiss();
                }
        }
