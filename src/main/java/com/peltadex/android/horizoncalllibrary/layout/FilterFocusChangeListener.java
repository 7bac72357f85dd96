/*
 * Opens the soft keyboard when a filter box gains focus and hides it when focus leaves. The call
 * goes to the dialpad's or the contacts screen's static helpers, depending on which constructor
 * ran.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FilterFocusChangeListener
  implements View.OnFocusChangeListener
{
  final ContactsFragment fragment;
  final DialpadFragment dialpad;
  
  FilterFocusChangeListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
    this.dialpad = null;
  }

  FilterFocusChangeListener(DialpadFragment dialpad)
  {
    this.fragment = null;
    this.dialpad = dialpad;
  }
  
  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    if (dialpad != null)
    {
      // The dialpad's filter row: the number keyboard follows its focus.
      if (hasFocus)
      {
        DialpadFragment.showKeyboard();
        return;
      }
      DialpadFragment.hideKeyboard();
      return;
    }
    // The contacts helpers skip the call while the filter box or the activity is null.
    if (hasFocus)
    {
      ContactsFragment.showKeyboard();
      return;
    }
    ContactsFragment.hideKeyboard();
  }
}
