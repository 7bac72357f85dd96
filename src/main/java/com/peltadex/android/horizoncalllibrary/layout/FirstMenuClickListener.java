/*
 * Handles the quick-message button. Top-up before use may be required while the user has zero
 * balance and no gift credit; in that case it posts an empty message to the top-up handler instead
 * of opening the quick-message screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

class FirstMenuClickListener implements View.OnClickListener
{
	final MessageConversationsFragment _caller;
	
	FirstMenuClickListener(final MessageConversationsFragment caller)
	{
		_caller=caller;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The checks short-circuit, so the balance is only read when top-up is required; any
		// balance or gift credit opens the screen.
		if((SettingsStore.getBooleanByKey(Setting.MustTopUpBeforeUsing)) && (CallRouter.chargeCalculator.getBalance()==0) && (Session.hasNoGiftCredit()))
			MainActivity.topUpHandler.sendMessage(Message.obtain());
		else
			MainActivity.openQuickMessage((String) null);
	}
}
