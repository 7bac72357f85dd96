/*
 * Click handler that has RecordingsAdapter.playRecording play the recording named by label,
 * passing the progress bar and button that show its state. It behaves the same as
 * ReplayClickListener.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

class MixClickListener implements View.OnClickListener
        {
        final RecordingsAdapter owner;
        final String label;
        final ProgressBar progressBar;
        final Button button;
        MixClickListener(RecordingsAdapter owner,String label,ProgressBar progressBar,Button button)
                {
                this.owner=owner;
                this.label=label;
                this.progressBar=progressBar;
                this.button=button;
                }
        @Override
        public void onClick(View arg0)
                {
                owner.playRecording(label,progressBar,button);
                }
        }
