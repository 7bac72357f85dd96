/*
 * Click handler that shows the conversation's number in a long toast, with a leading 00 written as
 * +. Special numbers and contacts that pass as email addresses get no toast.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Session;

class ShowNumberToastListener implements OnClickListener {
	final MessagesActivity activity;
	ShowNumberToastListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// App service and group numbers and email addresses get no toast. A leading 00 is shown as +, so 00441234
		// becomes +441234.
		if (!Session.isSpecialNumber(MessagesActivity.getUserext()) && ViewContactActivity.isInvalidEmail(MessagesActivity.getUserext())) {
			String display = MessagesActivity.getUserext();
			// replaceFirst swaps only the first 00, which startsWith places at the front, so
			// 0044100 becomes +44100 and the later 00 stays.
			if (MessagesActivity.getUserext().startsWith("00")) {
				display = MessagesActivity.getUserext().replaceFirst("00", "+");
			}
			Toast toast = Toast.makeText(activity, display, Toast.LENGTH_LONG);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
