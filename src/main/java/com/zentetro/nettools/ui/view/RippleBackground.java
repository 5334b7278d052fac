/*
 * Layout that animates progress from 0 to 1 every 1.5 seconds, repeating, and redraws on each
 * frame. onDraw paints a centred circle that grows and fades with progress, behind the children.
 */
package com.zentetro.nettools.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that draws a widening, fading circle behind its children while the ripple runs.
 */
public class RippleBackground extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; without this no ripple would appear.
        setWillNotDraw(false);
        paint.setColor(0xFF2979FF);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    public void startRippleAnimation() {
        // The guard keeps a second call from restarting the ripple at zero.
        if (!animator.isStarted()) animator.start();
    }

    public void stopRippleAnimation() {
        animator.cancel();
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After cancel the animator is no longer started, so a stopped ripple draws nothing.
        if (!animator.isStarted()) return;
        // Example: a 200x100 view has max 50; at progress 0.5 the circle's radius is 25 and its
        // alpha is 60.
        paint.setAlpha((int) (120 * (1f - progress)));
        float max = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * progress, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
