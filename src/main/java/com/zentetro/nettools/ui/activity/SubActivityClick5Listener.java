package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes taps to SubActivity.onYearClick; the activity field is final and public.
 */
public final class SubActivityClick5Listener implements View.OnClickListener {
    public final SubActivity activity;

    public SubActivityClick5Listener(SubActivity subActivity) {
        this.activity = subActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onYearClick(view);
    }
}
