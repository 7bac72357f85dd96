package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

class FilterTextWatcher
  implements TextWatcher
{
  final ContactsFragment fragment;
  
  FilterTextWatcher(ContactsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void afterTextChanged(Editable editable) {}
  
  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // A real edit marks the search as user-initiated and shows the clear button only for non-empty
    // text. Every real edit schedules a debounced search. An edit arriving while ignoreTextChange
    // is set is swallowed, and watching resumes.
    if (!ContactsFragment.ignoreTextChange)
    {
      ContactsFragment.userSearchPending = true;
      if (text.toString().length() == 0)
      {
        ContactsFragment.clearSearchButton.setVisibility(8);
        ContactsFragment.scheduleSearch();
        return;
      }
      ContactsFragment.clearSearchButton.setVisibility(0);
      ContactsFragment.scheduleSearch();
      return;
    }
    ContactsFragment.ignoreTextChange = false;
  }
}
