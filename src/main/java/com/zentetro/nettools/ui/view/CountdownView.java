/*
 * Text view that counts down whole seconds: the setters configure it, timeStart starts it, and the
 * tick runnable re-posts itself on the view until it reaches zero.
 */
package com.zentetro.nettools.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text countdown for the ad skip button: shows leftStr + seconds + rightStr, once a second on
 * the main thread, and calls the end listener when it reaches 0.
 */
public class CountdownView extends AppCompatTextView {

    public enum BgStyle {
        FILL
    }

    public interface CountdownEndListener {
        void countdownEnd();
    }

    private int maxTime;
    private int remaining;
    private int bgCorner;
    private String leftStr = "";
    private String rightStr = "";
    private CountdownEndListener endListener;

    /**
     * Example with maxTime 3: timeStart shows 3; the ticks show 2, then 1, then reach 0. With a
     * listener set, countdownEnd is called and the text stays at 1; without one, 0 is shown.
     * Math.max keeps remaining from going below 0.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining = Math.max(remaining - 1, 0);
            if (remaining > 0) {
                showTime();
                postDelayed(this, 1000);
            } else if (endListener != null) {
                endListener.countdownEnd();
            } else {
                showTime();
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CountdownView setMaxTime(int seconds) {
        maxTime = seconds;
        return this;
    }

    public CountdownView setBgCorner(int cornerPx) {
        bgCorner = cornerPx;
        return this;
    }

    // FILL: a translucent dark background with the corner radius set by setBgCorner.
    public CountdownView setBgStyle(BgStyle style) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x66000000);
        bg.setCornerRadius(bgCorner);
        setBackground(bg);
        return this;
    }

    public CountdownView setLeftStr(String leftStr) {
        this.leftStr = leftStr;
        return this;
    }

    public CountdownView setRightStr(String rightStr) {
        this.rightStr = rightStr;
        return this;
    }

    public CountdownView setEndListener(CountdownEndListener listener) {
        endListener = listener;
        return this;
    }

    public void timeStart() {
        // Drops any pending tick so a restart cannot leave two chains counting at once.
        removeCallbacks(tick);
        remaining = maxTime;
        showTime();
        postDelayed(tick, 1000);
    }

    private void showTime() {
        setText(leftStr + remaining + rightStr);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks so none run after the view leaves the window.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
