/*
 * Reloads the contact list when the app-friend toggle is tapped, reusing the saved search text.
 * The query then reads the toggle's checked state to decide whether only app users are listed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class AppFriendToggleClickListener
  implements View.OnClickListener
{
  final ContactsFragment fragment;
  
  AppFriendToggleClickListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    try
    {
      if (false) {
        throw (a.a.a.a.a.a_2) null;
      }
      ContactsFragment.updateContactList(ContactsFragment.searchText, false, true);
    }
    catch (a.a.a.a.a.a_2 e)
    {
      Session.logError(ContactsFragment.logTag, "Pinyin exception", e);
    }
  }
}
