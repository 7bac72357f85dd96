/*
 * Long-pressing the bound view pastes a short clipboard text, normalized as a phone number, into
 * the filter's search field and empties its number field.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class PasteLongClickListener implements View.OnLongClickListener
        {
        final AbbeyContactFilter filter;
        PasteLongClickListener(AbbeyContactFilter filter)
                {
                this.filter=filter;
                }
        @Override
        public boolean onLongClick(View arg0)
                {
                ClipboardManager clipboard=(ClipboardManager)filter.activity.getSystemService(Context.CLIPBOARD_SERVICE);

                // Only clipboard text shorter than 15 characters is taken; longer text or an empty
                // clipboard leaves both fields untouched.
                if (clipboard.hasText() && clipboard.getText().length()<15)
                        {
                        String text=Session.normalizePhoneNumber(clipboard.getText().toString());
                        filter.searchField.setText(text);
                        filter.numberField.setText("");
                        }
                // Returning true consumes the long press, so no click or context menu follows it.
                return true;
                }
        }
