/*
 * View-contact handler for a call-history child row: with a non-negative id it opens the contact
 * history screen through the adapter, otherwise it starts adding the stored number via
 * MessagesActivity.insertContact.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class HistoryClickListener implements View.OnClickListener
{
  final long callId;
  final String number;
  final String contactName;
  final String historyType;
  final String historyDate;
  final RecentCallsAdapter adapter;

  HistoryClickListener(RecentCallsAdapter adapter, long callId, String number, String contactName, String historyType, String historyDate)
  {
    this.callId = callId;
    this.number = number;
    this.contactName = contactName;
    this.historyType = historyType;
    this.historyDate = historyDate;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    if (callId > -1)
    {
      // Values go to openContactHistory in the order the constructor stored them, with the id
      // turned into text by String.valueOf.
      adapter.openContactHistory(String.valueOf(callId), number, contactName, historyType, historyDate);
    }
    else
    {
      MessagesActivity.insertContact(number, MainActivity.instance);
    }
  }
};
