/*
 * Click handler that passes its label, progress bar and button to RecordingsAdapter.playRecording.
 * It does the same as MixClickListener and holds no state beyond these values and the owner.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

class ReplayClickListener implements View.OnClickListener
        {
        final RecordingsAdapter owner;
        final String label;
        final ProgressBar progressBar;
        final Button button;
        ReplayClickListener(RecordingsAdapter owner,String label,ProgressBar progressBar,Button button)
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
