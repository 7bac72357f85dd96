/*
 * Starts a conversation with a member's number when the call button in that member's option row is
 * clicked, after hiding the row's parent view.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class MemberCallClickListener implements View.OnClickListener {
    final GroupMembersAdapter adapter;
    final View view;
    final String number;

    MemberCallClickListener(GroupMembersAdapter adapter, View view, String number) {
        this.adapter = adapter;
        this.view = view;
        this.number = number;
    }

    public void onClick(View v) {
        View groupView = (View) view.getParent();
        groupView.setVisibility(View.GONE);

        String dialString = number;
        // Numbers starting with "#", "+" or "00" pass through unchanged, and any other number gets
        // "+" prepended. So "447700" is sent as "+447700".
        if (!number.startsWith("#") && !number.startsWith("+") && !number.startsWith("00")) {
            dialString = "+" + dialString;
        }
        adapter.callNumber(dialString);
    }
}
