/*
 * Opens the message screen for the tapped contact row's number. When the top-up-before-use setting
 * is on with a zero balance and no gift credit, the contact screen closes instead and the main
 * screen's top-up handler receives an empty message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class MessageClickListener implements View.OnClickListener{
    final ContactListAdapter adapter;
    final int position;

    MessageClickListener(ContactListAdapter adapter, final int position){
       this.adapter=adapter;
       this.position=position;
    }

	@Override
	public void onClick(final View v) {

        if ((SettingsStore.getBooleanByKey(Setting.MustTopUpBeforeUsing))&&(CallRouter.chargeCalculator.getBalance()==0)&&(Session.hasNoGiftCredit())){
            adapter.activity.finish();
            MainActivity.topUpHandler.sendMessage(Message.obtain());
        }
        else {
            // position is the row index captured when getView built this row's button.
            final ContactEntry entry=(ContactEntry)adapter.entries.get(position);
		    MainActivity.openMessages(entry.getNumber(), ActionType.MESSAGE,null,null);
        }
	}
}
