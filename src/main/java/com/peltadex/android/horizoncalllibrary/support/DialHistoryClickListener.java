/*
 * Call-button handler for a call-history child row: it sets DialpadFragment.keyboardHidePending
 * and asks RecentCallsAdapter.dialNumber to dial the stored number.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;

class DialHistoryClickListener implements View.OnClickListener
{
  final String number;
  final RecentCallsAdapter adapter;

  DialHistoryClickListener(RecentCallsAdapter adapter, String number)
  {
    this.number = number;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    // Set here unconditionally, so it stays true even when dialNumber declines to dial.
    DialpadFragment.keyboardHidePending = true;
    adapter.dialNumber(number);
  }
};
