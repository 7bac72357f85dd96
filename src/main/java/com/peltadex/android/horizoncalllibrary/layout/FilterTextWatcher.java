package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

class FilterTextWatcher
  implements TextWatcher
{
  final ContactsFragment fragment;
  
  /** The conversation screen whose messages this watcher filters, or null for the contacts screen. */
  final MessagesActivity messagesActivity;

  final DialpadFragment dialpad;
  
  FilterTextWatcher(ContactsFragment fragment)
  {
    this.fragment = fragment;
    this.messagesActivity = null;
    this.dialpad = null;
  }

  FilterTextWatcher(DialpadFragment dialpad)
  {
    this.fragment = null;
    this.messagesActivity = null;
    this.dialpad = dialpad;
  }
  
  FilterTextWatcher(MessagesActivity activity)
  {
    this.fragment = null;
    this.messagesActivity = activity;
    this.dialpad = null;
  }
  
  @Override
  public void afterTextChanged(Editable editable) {}
  
  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // On the conversation screen every edit refilters the messages, after a short pause.
    if (messagesActivity != null)
    {
      MessagesActivity.filterMessages();
      return;
    }
    if (dialpad != null)
    {
      // The dialpad's search narrows the recent calls to numbers containing the text.
      DialpadFragment.numberFilter = text.toString();
      DialpadFragment.clearSearchButton.setVisibility(text.length() == 0 ? 8 : 0);
      DialpadFragment.refreshRecents();
      return;
    }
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
