/*
 * Clickable span over a phone number found in a ProximityPlaybackDialog's message. Tapping it
 * opens CallActivity with that number and a flag asking it to create a call.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.CallActivity;

class PhoneNumberSpan extends ClickableSpan {
    final ProximityPlaybackDialog owner;
    final String number;

    PhoneNumberSpan(ProximityPlaybackDialog owner, String number) {
        super();
        this.owner = owner;
        this.number = number;
    }

    public void onClick(View widget) {
        // The intent is built from the tapped view's context, while the activity is started
        // through the owner's weakly held activity.
        Intent intent = new Intent(widget.getContext(), CallActivity.class);
        intent.putExtra("PhoneNumber", this.number);
        intent.putExtra("CreateCall", true);
        ((Activity) owner.activityRef.get()).startActivity(intent);
    }
}
