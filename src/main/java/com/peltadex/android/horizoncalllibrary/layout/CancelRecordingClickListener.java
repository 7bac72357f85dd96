/*
 * Resets the shared recording second counter to -1, so the timer's next tick shows 00:00, and
 * finishes the voicemail activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CancelRecordingClickListener implements View.OnClickListener
{
	CancelRecordingClickListener(QuickVoicemailActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v)
	{
		QuickVoicemailActivity.elapsedSeconds = -1;
		activity.finish();
	}
	
	final QuickVoicemailActivity activity;
}
