package com.zentetro.nettools.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for _lambda$initView$3; returning true consumes the event, so later click handling
 * on that view is skipped.
 */
public final class LocalsActivityTouch3Listener implements View.OnTouchListener {
    public static final LocalsActivityTouch3Listener INSTANCE = new LocalsActivityTouch3Listener();

    private LocalsActivityTouch3Listener() {
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return LocalsActivity._lambda$initView$3(view, motionEvent);
    }
}
