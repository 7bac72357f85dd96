/*
 * Touch listener for recent-call rows that looks at the event action but acts on none of them.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener
{
  final RecentCallsAdapter adapter;

  NoOpTouchListener(RecentCallsAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public boolean onTouch(View v, MotionEvent ev)
  {
    if (ev.getAction() == MotionEvent.ACTION_UP)
    {
    }
    else if (ev.getAction() == MotionEvent.ACTION_DOWN)
    {
    }
    else if (ev.getAction() == MotionEvent.ACTION_MOVE)
    {
    }
    else if (ev.getAction() == MotionEvent.ACTION_CANCEL)
    {
    }
    // Returning false leaves the event unconsumed, so the row's click and long-click listeners
    // still run.
    return (false);
  }
}
