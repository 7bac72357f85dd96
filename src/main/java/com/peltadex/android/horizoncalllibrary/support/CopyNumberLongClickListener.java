/*
 * Long-press handler for a recent-call row that copies the row's number to the system clipboard as
 * plain text, labelled with StringResources.clipboardLabel, and then shows a confirmation toast on
 * the adapter's activity.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

class CopyNumberLongClickListener implements View.OnLongClickListener
{
  final String number;
  final RecentCallsAdapter adapter;

  CopyNumberLongClickListener(RecentCallsAdapter adapter, String number)
  {
    this.number = number;
    this.adapter = adapter;
  }

  @Override
  public boolean onLongClick(View view)
  {
    ClipboardManager clipboard = (ClipboardManager) adapter.activity.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText(StringResources.clipboardLabel, number);
    clipboard.setPrimaryClip(clip);
    MainActivity.showToast(adapter.activity, StringResourceIds.Text_Number_Copied);
    // Returning true consumes the long press, so the row's click listener, which would dial, does
    // not also fire on release.
    return (true);
  }
}
