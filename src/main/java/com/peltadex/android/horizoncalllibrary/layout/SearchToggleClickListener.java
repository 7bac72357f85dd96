package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Search button: shows the filter bar or dismisses the keyboard through toggleFilter.
 */
class SearchToggleClickListener
  implements View.OnClickListener
{
  final ContactsFragment fragment;
  
  SearchToggleClickListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    ContactsFragment.toggleFilter();
  }
}
