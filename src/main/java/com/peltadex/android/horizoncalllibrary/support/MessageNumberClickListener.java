/*
 * Message-button handler for a call-history child row that passes the stored number to
 * RecentCallsAdapter.messageNumber, which applies the advert-mode, network and country-code
 * checks.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class MessageNumberClickListener implements View.OnClickListener
{
  final String number;
  final RecentCallsAdapter adapter;

  MessageNumberClickListener(RecentCallsAdapter adapter, String number)
  {
    this.number = number;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    adapter.messageNumber(number);
  }
}
