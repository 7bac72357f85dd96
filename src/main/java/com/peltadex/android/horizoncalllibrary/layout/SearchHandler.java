/*
 * Runs a debounced contact search on the main looper: it copies the filter box's current text into
 * the shared search text and rebuilds the list with it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SearchHandler
  extends Handler
{
  SearchHandler(Looper looper)
  {
    super(looper);
  }
  
  @Override
  public void handleMessage(Message message)
  {
    // While no box is bound yet, the last saved search text is reused.
    if (ContactsFragment.filterEditText != null) {
      ContactsFragment.searchText = ContactsFragment.filterEditText.getText().toString();
    }
    try
    {
      if (false) {
        throw (a.a.a.a.a.a_2) null;
      }
      ContactsFragment.updateContactList(ContactsFragment.searchText, true, ContactsFragment.userSearchPending);
    }
    catch (a.a.a.a.a.a_2 e) {}
  }
}
