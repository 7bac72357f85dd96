package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Empties the filter box. The resulting text change hides this button and schedules a search.
 */
class ClearSearchClickListener
  implements View.OnClickListener
{
  final ContactsFragment fragment;
  
  ClearSearchClickListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    ContactsFragment.filterEditText.setText("");
  }
}
