/*
 * Holds the child views of one recent-calls row so binding avoids repeated findViewById calls; the
 * same class serves both row kinds, with group rows filling the first block of fields and child
 * rows the second, leaving the other block null.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecentViewHolder
{
  // Group
  protected RelativeLayout rowLayout;
  protected TextView idText;
  protected ImageView contactImage;
  protected TextView displayNameText;
  protected ImageView callTypeImage;
  protected LinearLayout numberLayout;
  protected TextView phoneNumberText;
  protected TextView dateTimeText;
  protected ImageView showOptionsImage;
  protected ImageView showContactImage;
  // Child
  protected RelativeLayout menuLayout;
  protected TextView durationText;
  protected TextView unitsText;
  protected TextView dataUsedText;
  protected Button deleteButton;
  protected Button viewContactButton;
  protected Button callButton;
  protected Button messageButton;
  /**
   * Set by newGroupView and newChildView to the adapter that created the holder.
   */
  final RecentCallsAdapter adapter;

  protected RecentViewHolder(RecentCallsAdapter adapter)
  {
    this.adapter = adapter;
  }
}
