package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Sends clicks to LocalsActivity.initData on the activity bound at construction.
 */
public final class LocalsActivityRefreshClickListener implements View.OnClickListener {
    public final LocalsActivity activity;

    public LocalsActivityRefreshClickListener(LocalsActivity localsActivity) {
        this.activity = localsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.initData();
    }
}
