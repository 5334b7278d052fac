package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards the clicked view to _lambda$initView$5$LocalsActivity; keeps that activity referenced
 * while attached.
 */
public final class LocalsActivityClick5Listener implements View.OnClickListener {
    public final LocalsActivity activity;

    public LocalsActivityClick5Listener(LocalsActivity localsActivity) {
        this.activity = localsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initView$5$LocalsActivity(view);
    }
}
