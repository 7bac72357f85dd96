/*
 * Click handler for a recent-call row's show-contact image: the adapter builds one per bind,
 * capturing the row's name, contact id and history values, and a click either opens the contact
 * history screen through RecentCallsAdapter.openContactHistory or hands the name to
 * MessagesActivity.insertContact with MainActivity.instance.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class CallClickListener implements View.OnClickListener
{
  final String contactName;
  final Long contactId;
  final String historyNumber;
  final String historyType;
  final String historyDate;
  final RecentCallsAdapter adapter;

  CallClickListener(RecentCallsAdapter adapter, String contactName, Long contactId, String historyNumber, String historyType, String historyDate)
  {
    this.contactName = contactName;
    this.contactId = contactId;
    this.historyNumber = historyNumber;
    this.historyType = historyType;
    this.historyDate = historyDate;
    this.adapter = adapter;
  }

  /**
   * Contact history opens only when the normalized contact name is empty and the contact id
   * is zero or above. Every other case goes to insertContact.
   */
  @Override
  public void onClick(View v)
  {
    if (StringUtils.isEmpty(Session.normalizePhoneNumber(contactName)))
    {
      // The comparison unboxes contactId, so it must be non-null; the adapter starts it at -1 and
      // keeps it there for alphanumeric numbers.
      if (contactId > -1)
      {
        // The id goes through String.valueOf, so 42 travels as "42" under ARG_CONTACT_ID.
        adapter.openContactHistory(String.valueOf(contactId), contactName, historyNumber, historyType, historyDate);
      }
      else
      {
        MessagesActivity.insertContact(contactName, MainActivity.instance);
      }
    }
    else
    {
      MessagesActivity.insertContact(contactName, MainActivity.instance);
    }
  };
}
