/*
 * Drives one step of the greeting countdown. When a fade ends, it calls
 * GreetingRecorder.startCountdown with the count one lower, so 3 leads to 2, then 1, then 0, which
 * starts recording.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.animation.Animation;
import android.widget.Button;

class CountdownAnimationListener implements Animation.AnimationListener {
    final GreetingRecorder owner;
    final Button button;
    final int remaining;

    CountdownAnimationListener(final GreetingRecorder target, final Button button, final int remaining) {
        this.owner = target;
        this.button = button;
        this.remaining = remaining;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        owner.startCountdown(button, remaining - 1);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
