package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * The keyboard follows the filter box: it is shown when focus is gained and hidden when it is
 * lost.
 */
class FilterFocusChangeListener
  implements View.OnFocusChangeListener
{
  final ContactsFragment fragment;
  
  FilterFocusChangeListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    if (hasFocus)
    {
      ContactsFragment.showKeyboard();
      return;
    }
    ContactsFragment.hideKeyboard();
  }
}
