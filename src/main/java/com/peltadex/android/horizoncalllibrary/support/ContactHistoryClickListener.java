/*
 * Delete-button handler for a call-history child row: a click hands the stored record id to
 * RecentCallsAdapter.refreshDialpad, which deletes that call and refreshes recents.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class ContactHistoryClickListener implements View.OnClickListener
{
  final String number;
  final RecentCallsAdapter adapter;

  ContactHistoryClickListener(RecentCallsAdapter adapter, String number)
  {
    this.number = number;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    adapter.refreshDialpad(number);
  }
};
