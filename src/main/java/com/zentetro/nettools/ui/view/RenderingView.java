package com.zentetro.nettools.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that pulses (fades in and out) from the moment it is shown until endAnimation().
 */
public class RenderingView extends AppCompatImageView {
    private final ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.3f);
    private boolean ended;

    public RenderingView(Context context) {
        this(context, null);
    }

    public RenderingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenderingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /**
     * Ends the animation (once), which calls the listeners' onAnimationEnd.
     */
    public void endAnimation() {
        if (ended) return;
        ended = true;
        animator.end();
        setAlpha(1f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!ended) animator.start();
    }

    // Stops quietly: the screen is going away, so the listeners are not told.
    @Override
    protected void onDetachedFromWindow() {
        animator.removeAllListeners();
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
