/*
 * Keeps the recording label fading. When a fade on the label ends, it hands the label back to
 * GreetingRecorder.fadeOutLabel, which starts another one-second fade or, once recording has
 * stopped, sets the idle text.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.animation.Animation;
import android.widget.TextView;

class LabelAnimationListener implements Animation.AnimationListener {
    final GreetingRecorder owner;
    final TextView label;

    LabelAnimationListener(final GreetingRecorder target, final TextView label) {
        owner = target;
        this.label = label;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        owner.fadeOutLabel(label);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
