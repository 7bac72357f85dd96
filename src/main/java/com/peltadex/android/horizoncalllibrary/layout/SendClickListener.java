/*
 * Click handler for the compose control. After the same prepaid check as the capture buttons, full
 * builds open group creation and SMS-only builds open the quick message screen with no recipient.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

class SendClickListener implements View.OnClickListener
{
	final MessageConversationsFragment owner;
	
	SendClickListener(MessageConversationsFragment screen)
	{
		owner = screen;
	}
	
	public void onClick(View v)
	{
		// Blocks only when top-up is required, the balance is zero and there is no gift credit;
		// the top-up handler then gets an empty message and nothing opens.
		if (SettingsStore.getBoolean(Setting.MustTopUpBeforeUsing) && CallRouter.chargeCalculator.getBalance() == 0 && Session.hasNoGiftCredit()){
			MainActivity.topUpHandler.sendMessage(Message.obtain());
			return;
		}
		if (!Session.isSmsOnlyApp)
			owner.openCreateGroup();
		else
			MainActivity.openQuickMessage((String)null);
	}
}
