package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class CallClickListener implements View.OnClickListener
{
  final String number;
  final Long callId;
  final String contactName;
  final String historyType;
  final String historyDate;
  final RecentCallsAdapter adapter;

  CallClickListener(RecentCallsAdapter adapter, String number, Long callId, String contactName, String historyType, String historyDate)
  {
    this.number = number;
    this.callId = callId;
    this.contactName = contactName;
    this.historyType = historyType;
    this.historyDate = historyDate;
    this.adapter = adapter;
  }

  /**
   * Contact history opens only when the normalized number is empty and the call id is zero or
   * above. Every other case goes to insertContact.
   */
  @Override
  public void onClick(View v)
  {
    if (StringUtils.isEmpty(Session.normalizePhoneNumber(number)))
    {
      if (callId > -1)
      {
        adapter.openContactHistory(String.valueOf(callId), number, contactName, historyType, historyDate);
      }
      else
      {
        MessagesActivity.insertContact(number, MainActivity.instance);
      }
    }
    else
    {
      MessagesActivity.insertContact(number, MainActivity.instance);
    }
  };
}
