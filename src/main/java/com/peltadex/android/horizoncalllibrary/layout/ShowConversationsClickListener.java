/*
 * Opens the conversations screen through MainActivity on each tap. Both constructors lead to the
 * same action, so the contacts and dialpad buttons behave alike.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ShowConversationsClickListener
  implements View.OnClickListener
{
  final ContactsFragment fragment;
  final DialpadFragment dialpad;
  
  ShowConversationsClickListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
    this.dialpad = null;
  }

  ShowConversationsClickListener(DialpadFragment dialpad)
  {
    this.fragment = null;
    this.dialpad = dialpad;
  }
  
  @Override
  public void onClick(View view)
  {
    MainActivity.openConversations();
  }
}
