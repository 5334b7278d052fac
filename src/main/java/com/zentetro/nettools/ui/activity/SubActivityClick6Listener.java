package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Delegates taps to SubActivity.onSubscribeClick, passing the clicked view unchanged.
 */
public final class SubActivityClick6Listener implements View.OnClickListener {
    public final SubActivity activity;

    public SubActivityClick6Listener(SubActivity subActivity) {
        this.activity = subActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onSubscribeClick(view);
    }
}
