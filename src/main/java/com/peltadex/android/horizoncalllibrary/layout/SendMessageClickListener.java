/*
 * Send button handler for the quick message screen. It copies the typed text into the activity
 * and, when the text is not blank, hides the keyboard, animates the panel away, sends in the
 * background and closes the activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SendMessageClickListener implements View.OnClickListener
{
	final QuickMessageActivity activity;
	final Activity context;

	SendMessageClickListener(QuickMessageActivity activity, Activity context)
	{
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		// messageText is updated before the blank check, and a blank entry is reset to an empty
		// string so that whitespace is not kept.
		activity.messageText = activity.messageInput.getText().toString();

		if(StringUtils.isNotBlank(activity.messageText))
		{
			InputMethodManager imm = (InputMethodManager) (context).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.messageInput.getWindowToken(), 0);

			// The panel's hide animation lasts 500 ms.
			long animationDuration = 500;
			activity.hideWithAnimation(activity.panel, animationDuration);

			ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
			sendExecutor.execute(new SendMessageRunnable(this));
			// shutdown lets the queued send run to completion while the executor accepts no more
			// tasks, so finish() below does not cancel it.
			sendExecutor.shutdown();

			activity.finish();
		} else {
			activity.messageText = "";
		}
	}

}
