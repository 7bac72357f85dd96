/*
 * Click handler for a recent-call row's contact image, built on each bind with the row's name,
 * contact id and history values; a click opens the contact history screen through the adapter or
 * passes the name to MessagesActivity.insertContact.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class ContactClickListener implements View.OnClickListener
{
  final String contactName;
  final Long contactId;
  final String historyNumber;
  final String historyType;
  final String historyDate;
  final RecentCallsAdapter adapter;

  ContactClickListener(RecentCallsAdapter adapter, String contactName, Long contactId, String historyNumber, String historyType, String historyDate)
  {
    this.contactName = contactName;
    this.contactId = contactId;
    this.historyNumber = historyNumber;
    this.historyType = historyType;
    this.historyDate = historyDate;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    // Unlike CallClickListener there is no id check here: an empty normalized name with contactId
    // -1 still opens history, with String.valueOf giving "-1" as the id.
    if (StringUtils.isEmpty(Session.normalizePhoneNumber(contactName)))
    {
      adapter.openContactHistory(String.valueOf(contactId), contactName, historyNumber, historyType, historyDate);
    }
    else
    {
      MessagesActivity.insertContact(contactName, MainActivity.instance);
    }
  }
}
