package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.phone.NumberHelper;

class ShowNumberToastListener implements OnClickListener {
	final MessagesActivity activity;
	ShowNumberToastListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Short codes and email addresses get no toast. A leading 00 is shown as +, so 00441234
		// becomes +441234.
		if (!NumberHelper.isShortCode(MessagesActivity.dialNumber) && ViewContactActivity.isInvalidEmail(MessagesActivity.dialNumber)) {
			String display = MessagesActivity.dialNumber;
			if (MessagesActivity.dialNumber.startsWith("00")) {
				display = MessagesActivity.dialNumber.replaceFirst("00", "+");
			}
			Toast toast = Toast.makeText(MessagesActivity.context, display, Toast.LENGTH_LONG);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
