/*
 * Sends a search-toggle tap to the dialpad's or the contacts screen's toggleFilter, depending on
 * which constructor ran. On contacts this shows the filter bar, or hides the keyboard while the
 * focused box is empty.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SearchToggleClickListener
  implements View.OnClickListener
{
  final ContactsFragment fragment;
  final DialpadFragment dialpad;
  
  SearchToggleClickListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
    this.dialpad = null;
  }

  SearchToggleClickListener(DialpadFragment dialpad)
  {
    this.fragment = null;
    this.dialpad = dialpad;
  }
  
  @Override
  public void onClick(View view)
  {
    if (dialpad != null)
    {
      DialpadFragment.toggleFilter();
      return;
    }
    ContactsFragment.toggleFilter();
  }
}
