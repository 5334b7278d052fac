package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Sends clicks to LocalsActivity.initData on the activity bound at construction.
 */
public final class LocalsActivityClick4Listener implements View.OnClickListener {
    public final LocalsActivity activity;

    public LocalsActivityClick4Listener(LocalsActivity localsActivity) {
        this.activity = localsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.initData();
    }
}
