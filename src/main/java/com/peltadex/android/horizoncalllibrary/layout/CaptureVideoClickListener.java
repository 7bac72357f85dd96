/*
 * Click handler that opens the quick-contacts picker in "captureVideo" mode once the prepaid check
 * below passes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

class CaptureVideoClickListener implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	CaptureVideoClickListener(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	@Override
	public void onClick(View v) {
		// Blocks only when top-up is required, the balance is exactly zero and there is no gift
		// credit. In that case an empty message goes to the top-up handler and the picker stays
		// closed.
		if (SettingsStore.getBoolean(Setting.MustTopUpBeforeUsing) && CallRouter.chargeCalculator.getBalance() == 0 && Session.hasNoGiftCredit()){
			MainActivity.topUpHandler.sendMessage(Message.obtain());
			return;
		}
		MainActivity.openQuickContacts("captureVideo", null);
	}
}
