/*
 * Starts a call from one of two places. The dialpad's call button passes the dialpad filter text
 * to the dialpad's dial handler. A contact detail row either sends the user to top up or starts a
 * call to that row's number through the adapter.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

class CallClickListener implements View.OnClickListener{

    final ContactListAdapter adapter;
    final int position;
    final DialpadFragment dialpad;

    CallClickListener(ContactListAdapter adapter, final int position){
       this.adapter=adapter;
       this.position=position;
       this.dialpad=null;
    }

    /** The dialpad's call button: dials the typed number. */
    CallClickListener(DialpadFragment dialpad){
       this.adapter=null;
       // Not read on the dialpad path, because onClick returns before position is used.
       this.position=-1;
       this.dialpad=dialpad;
    }

	@Override
	public void onClick(final View v) {
        if (dialpad!=null){
            dialpad.handleDial(DialpadFragment.contactFilter.getFilterText(), v);
            return;
        }
        // When the setting demands a top-up first, the balance is zero and there is no gift
        // credit, no call is made: the contact screen is closed and the main screen's top-up
        // handler is signalled instead.
        if ((SettingsStore.getBooleanByKey(Setting.MustTopUpBeforeUsing))&&(CallRouter.chargeCalculator.getBalance()==0)&&(Session.hasNoGiftCredit())){
            adapter.activity.finish();
            MainActivity.topUpHandler.sendMessage(Message.obtain());
        }
        else {
            final ContactEntry entry=(ContactEntry)adapter.entries.get(position);
		    adapter.startCall(v, position, entry.getNumber());
        }
	}
}
