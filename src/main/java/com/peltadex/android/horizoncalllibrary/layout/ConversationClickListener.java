/*
 * Click handler for a sticker-set tab. It stores the value it was built with as the activity's
 * selectedStickerSetId, then asks the activity to switch to that tab, passing the set and the
 * tab's layout.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.peltadex.android.horizoncalllibrary.sticker.StickerSet;

class ConversationClickListener implements View.OnClickListener {
    final MessagesActivity activity;
    final String contact;
    final StickerSet item;
    final LinearLayout layout;

    ConversationClickListener(final MessagesActivity activity, String contact, StickerSet item, LinearLayout layout) {
        this.activity = activity;
        this.contact = contact;
        this.item = item;
        this.layout = layout;
    }

    public void onClick(View v) {
        // Assigned before selectStickerTab is called, so the selection is already recorded when
        // the tab switch runs.
        activity.selectedStickerSetId = contact;
        activity.selectStickerTab(contact, item, layout);
    }
}
