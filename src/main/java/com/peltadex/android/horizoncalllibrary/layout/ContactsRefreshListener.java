/*
 * Starts a background contact refresh when the list is pulled down, through
 * ContactsFragment.refreshContacts.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.support.v4.widget.SwipeRefreshLayout;

final class ContactsRefreshListener
  implements SwipeRefreshLayout.OnRefreshListener
{
  @Override
  public void onRefresh()
  {
    ContactsFragment.refreshContacts();
  }
}
