/*
 * Small working replacement for the Titanic text library (not served by a registry here): starts
 * the repeating sweep on a TitanicTextView once it is laid out.
 */
package com.romainpiel.titanic.library;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class Titanic {
    private ObjectAnimator animator;

    public void start(final TitanicTextView textView) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                animator = ObjectAnimator.ofFloat(textView, "maskX", -textView.getWidth() / 3f, textView.getWidth());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(1000);
                if (textView.getAnimationSetupCallback() != null) {
                    textView.getAnimationSetupCallback().onSetupAnimation(textView);
                }
                animator.start();
            }
        });
    }
}
