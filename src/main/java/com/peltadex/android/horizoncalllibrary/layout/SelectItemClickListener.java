/*
 * Calls the row's number through the adapter when the row is clicked; the number is fixed when the
 * listener is built.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectItemClickListener implements View.OnClickListener {
	final MessageConversationsAdapter owner;
	final String number;
	SelectItemClickListener(MessageConversationsAdapter owner, String number) {
		this.owner = owner;
		this.number = number;
	}

	public void onClick(View row) {
		this.owner.callNumber(number);
	}
}
