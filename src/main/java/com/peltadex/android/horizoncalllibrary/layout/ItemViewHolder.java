package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View holder for extended conversation items.
 */
public class ItemViewHolder {
	/**
	 * Adapter that owns this holder. Every view field starts null until it is assigned.
	 */
	final MessageConversationsAdapter owner;
	protected TextView numberView;
	/**
	 * Image view containing the appropriate descriptive icon.
	 */
	protected ImageView iconView;
	/**
	 * The view holding type identifiers.
	 */
	protected TextView typeView;
	/**
	 * The view holding the name.
	 */
	protected TextView nameView;
	/**
	 * The view holding and providing access to the date.
	 */
	protected TextView dateView;
	/**
	 * The view holding the time.
	 */
	protected TextView durationView;
	/**
	 * These views have no default either, so code using a holder must set the ones its row layout
	 * has.
	 */
	protected LinearLayout topLayout;
	protected LinearLayout bottomLayout;
	protected ImageView photoView;
	protected TextView timeView;
	protected Button callButton;
	protected Button messageButton;
	protected Button deleteButton;
	protected Button playButton;
	protected Button shareButton;
	protected TextView statusView;
	protected ProgressBar progressBar;

	public ItemViewHolder(MessageConversationsAdapter owner) {
		this.owner = owner;
	}
}
