/*
 * On each click, passes the row id fixed at construction to the adapter's ignoreTimestamp.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RowClickListener2 implements View.OnClickListener {
	final MessageConversationsAdapter owner;
	final long rowId;
	RowClickListener2(MessageConversationsAdapter owner, long rowId) {
		this.owner = owner;
		this.rowId = rowId;
	}

	public void onClick(View v) {
		owner.ignoreTimestamp(rowId);
	}
}
