package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class ContactClickListener implements View.OnClickListener
{
  final String number;
  final Long callId;
  final String contactName;
  final String historyType;
  final String historyDate;
  final RecentCallsAdapter adapter;

  ContactClickListener(RecentCallsAdapter adapter, String number, Long callId, String contactName, String historyType, String historyDate)
  {
    this.number = number;
    this.callId = callId;
    this.contactName = contactName;
    this.historyType = historyType;
    this.historyDate = historyDate;
    this.adapter = adapter;
  }

  /**
   * Branches on Session.normalizePhoneNumber. An empty result opens the contact history screen,
   * and any other result goes to MessagesActivity.insertContact with MainActivity.instance.
   */
  @Override
  public void onClick(View v)
  {
    if (StringUtils.isEmpty(Session.normalizePhoneNumber(number)))
    {
      adapter.openContactHistory(String.valueOf(callId), number, contactName, historyType, historyDate);
    }
    else
    {
      MessagesActivity.insertContact(number, MainActivity.instance);
    }
  }
}
