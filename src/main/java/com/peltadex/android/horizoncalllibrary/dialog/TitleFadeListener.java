/*
 * When a title fade animation on a RecordDialog ends, hands the title view to the owner's
 * fadeOutMessage, so that step starts only after the fade completes.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.animation.Animation;
import android.widget.TextView;

class TitleFadeListener implements Animation.AnimationListener {
    final RecordDialog owner;
    final TextView titleView;

    TitleFadeListener(RecordDialog owner, TextView titleView) {
        this.owner = owner;
        this.titleView = titleView;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        owner.fadeOutMessage(titleView);
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }
}
