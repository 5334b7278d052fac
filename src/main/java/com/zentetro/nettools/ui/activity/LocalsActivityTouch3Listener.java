package com.zentetro.nettools.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler calling LocalsActivity.onWebViewTouch; returning true consumes the event, so later
 * click handling on that view is skipped.
 */
public final class LocalsActivityTouch3Listener implements View.OnTouchListener {
    public static final LocalsActivityTouch3Listener INSTANCE = new LocalsActivityTouch3Listener();

    private LocalsActivityTouch3Listener() {
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return LocalsActivity.onWebViewTouch(view, motionEvent);
    }
}
