package com.zentetro.nettools.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler calling LocalsActivity.onWebViewTouch; returning true consumes the event, so later
 * click handling on that view is skipped.
 */
public final class LocalsActivityWebViewTouchListener implements View.OnTouchListener {
    public static final LocalsActivityWebViewTouchListener INSTANCE = new LocalsActivityWebViewTouchListener();

    private LocalsActivityWebViewTouchListener() {
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return LocalsActivity.onWebViewTouch(view, motionEvent);
    }
}
