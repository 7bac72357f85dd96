package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Switches MainActivity to conversations. The button starts hidden in onCreateView.
 */
class ShowConversationsClickListener
  implements View.OnClickListener
{
  final ContactsFragment fragment;
  
  ShowConversationsClickListener(ContactsFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    MainActivity.showConversations();
  }
}
