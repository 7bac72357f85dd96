/*
 * When a fade animation on a RecordDialog button ends, asks the owner to continue its countdown on
 * that button with a lower index.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.animation.Animation;
import android.widget.Button;

class ButtonFadeListener implements Animation.AnimationListener {
    final RecordDialog owner;
    final Button button;
    final int index;

    ButtonFadeListener(RecordDialog owner, Button _button, int index) {
        this.owner = owner;
        button = _button;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        // Each finished animation steps the index down by one. For example, a listener created
        // with index 3 calls countdown with 2.
        owner.countdown(button, index - 1);
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }
}
