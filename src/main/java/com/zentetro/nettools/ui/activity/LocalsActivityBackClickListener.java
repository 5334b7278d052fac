package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls finish() on the LocalsActivity bound at construction; keeps that activity referenced while
 * attached.
 */
public final class LocalsActivityBackClickListener implements View.OnClickListener {
    public final LocalsActivity activity;

    public LocalsActivityBackClickListener(LocalsActivity localsActivity) {
        this.activity = localsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}
