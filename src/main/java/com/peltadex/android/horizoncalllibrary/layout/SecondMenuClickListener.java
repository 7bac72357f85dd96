package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

/**
 * Uses the same top-up condition as FirstMenuClickListener. When it is not met, a voicemail is
 * recorded on the quick voicemail screen.
 */
class SecondMenuClickListener implements View.OnClickListener
{
	final MessageConversationsFragment _caller;
	
	SecondMenuClickListener(final MessageConversationsFragment caller)
	{
		_caller=caller;
	}
	
	@Override
	public void onClick(View v) 
	{
		if((SettingsStore.getBooleanByKey(Setting.MustTopUpBeforeUsing)) && (CallRouter.chargeCalculator.getBalance()==0) && (Session.hasNoGiftCredit()))
			MainActivity.topUpHandler.sendMessage(Message.obtain());
		else
			MainActivity.openQuickVoicemail(_caller.getActivity(), true);
	}

}
