/*
 * Text watcher on the message input that, after each change, updates the SMS count in SMS mode,
 * marks the chat active and may send a typing status. On first use it turns typing-and-seen
 * sending on and marks that setting as set. Typing notices are throttled by nextAllowedTime, which
 * only afterTextChanged moves forward.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.util.Date;

class TypingNotifyTextWatcher implements TextWatcher {
	final MessagesActivity activity;
	TypingNotifyTextWatcher(MessagesActivity activity) {
		this.activity = activity;
		// Starting at the creation time means the first change after creation may already send.
		nextAllowedTime = new Date().getTime();
	}
	/**
	 * Earliest time in milliseconds after which a typing notice may go out; it moves forward only
	 * when one is sent.
	 */
	private long nextAllowedTime;
	
	@Override
	public void afterTextChanged(Editable arg0) {
		if (MessagesActivity.sendSmsCheckBox.isChecked()) {
			activity.updateSmsCount();
		}
		MessagesActivity.setActive(true);
		// The default is applied only while the Set flag is false, so a later choice saved under
		// SendTypingAndSeen is not overwritten.
		if (!SettingsStore.getBooleanByKey(Setting.SendTypingAndSeenSet)) {
			SettingsStore.setBooleanByKey(Setting.SendTypingAndSeen, true);
			SettingsStore.setBooleanByKey(Setting.SendTypingAndSeenSet, true);
		}
		// The strict > means a send at 10000 ms sets the limit to 16000, so changes up to and
		// including 16000 are skipped and one at 16001 may send.
		long currentTime = new Date().getTime();

		// Every condition must hold: not SMS-only, setting on, messaging active, number not
		// special, text non-empty, throttle time passed, and the contact not an email.
		if (!Session.isSmsOnlyApp && SettingsStore.getBooleanByKey(Setting.SendTypingAndSeen) && MessagesActivity.isMessagingActive() && !Session.isSpecialNumber(MessagesActivity.getUserext()) && StringUtils.isNotEmpty(MessagesActivity.messageInput.getText().toString()) 
				&& currentTime > nextAllowedTime && ViewContactActivity.isInvalidEmail(MessagesActivity.getUserext())) {
			// throttle typing notifications to one per 6 seconds
			nextAllowedTime = currentTime + 6000L;
			// The second argument is true when groupName is non-empty.
			activity.sendTypingStatus(true, StringUtils.isNotEmpty(MessagesActivity.groupName));
			// Cleared after a send; the next text change sets it to true again at the top of this
			// method.
			MessagesActivity.setActive(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
