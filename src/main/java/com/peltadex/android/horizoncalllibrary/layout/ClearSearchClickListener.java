/*
 * Empties the filter box of whichever screen built this listener, choosing the dialpad when one
 * was given. On the contacts screen the emptied box reaches FilterTextWatcher, which hides the
 * clear button and reschedules the search.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ClearSearchClickListener
  implements View.OnClickListener
{
  final ContactsFragment fragment;
  final DialpadFragment dialpad;
  
  ClearSearchClickListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
    this.dialpad = null;
  }

  ClearSearchClickListener(DialpadFragment dialpad)
  {
    this.fragment = null;
    this.dialpad = dialpad;
  }
  
  @Override
  public void onClick(View view)
  {
    if (dialpad != null)
    {
      DialpadFragment.filterEditText.setText("");
      return;
    }
    ContactsFragment.filterEditText.setText("");
  }
}
