/*
 * Click handler for a whole recent-call group row: it sets DialpadFragment.keyboardHidePending and
 * asks RecentCallsAdapter.dialNumber to dial the row's formatted number.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;

class DialNumberClickListener implements View.OnClickListener
{
  final String number;
  final RecentCallsAdapter adapter;

  DialNumberClickListener(RecentCallsAdapter adapter, String number)
  {
    this.number = number;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    DialpadFragment.keyboardHidePending = true;
    adapter.dialNumber(number);
  }
}
