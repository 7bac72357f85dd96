/*
 * Handler that, on any message, refreshes the typing line of MessagesActivity with the stored chat
 * date of the open conversation. It acts only when the current user ext is non-empty, is not a
 * special number and passes ViewContactActivity.isInvalidEmail. When no chat date is stored, the
 * line is cleared.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.util.Date;

final class ConversationTimeHandler extends Handler {

    ConversationTimeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (StringUtils.isNotEmpty(MessagesActivity.getUserext()) && !Session.isSpecialNumber(MessagesActivity.getUserext()) && ViewContactActivity.isInvalidEmail(MessagesActivity.getUserext())) {
            String content = Session.getChatDate(MessagesActivity.getUserext());
            // Formats the stored value against the current time; the same content string is passed
            // for both of the first two arguments.
            String date = MessagesActivity.formatDateTime(content, content, new Date());
            // A non-empty date is shown after the configured prefix, separated by one space.
            if (StringUtils.isNotEmpty(content))
                MessagesActivity.typingView.setText(StringResources.conversationDatePrefix + " " + date);
            else
                MessagesActivity.typingView.setText("");
        }
    }
}
