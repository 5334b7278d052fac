package com.zentetro.nettools.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless shared INSTANCE; the boolean returned by LocalsActivity.onMapTouch tells Android
 * whether this touch was consumed.
 */
public final class LocalsActivityMapTouchListener implements View.OnTouchListener {
    public static final LocalsActivityMapTouchListener INSTANCE = new LocalsActivityMapTouchListener();

    private LocalsActivityMapTouchListener() {
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return LocalsActivity.onMapTouch(view, motionEvent);
    }
}
