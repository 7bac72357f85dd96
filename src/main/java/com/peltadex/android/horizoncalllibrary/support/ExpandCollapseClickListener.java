/*
 * Show-options handler that toggles a group of the recent-calls list, expanding it if it was
 * collapsed when bound and collapsing it otherwise.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class ExpandCollapseClickListener implements View.OnClickListener
{
  final int position;
  final boolean expanded;
  final RecentCallsAdapter adapter;

  ExpandCollapseClickListener(RecentCallsAdapter adapter, boolean expanded, int position)
  {
    this.position = position;
    this.expanded = expanded;
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    // Assumes the clicked view sits exactly three parents below the list; a different row layout
    // makes this cast fail.
    PatchedExpandableListView list = (PatchedExpandableListView) (PatchedExpandableListView) v.getParent().getParent().getParent();

    if (!expanded)
    {
      list.expandGroup(position);
    }
    else
    {
      list.collapseGroup(position);
    }
  }
}
