package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Holds no activity, so a single INSTANCE calls the static LocalsActivity.onMapClick for every
 * view.
 */
public final class LocalsActivityClick0Listener implements View.OnClickListener {
    public static final LocalsActivityClick0Listener INSTANCE = new LocalsActivityClick0Listener();

    private LocalsActivityClick0Listener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LocalsActivity.onMapClick(view);
    }
}
