package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Holds no activity, so a single INSTANCE calls the static LocalsActivity.onMapClick for every
 * view.
 */
public final class LocalsActivityMapClickListener implements View.OnClickListener {
    public static final LocalsActivityMapClickListener INSTANCE = new LocalsActivityMapClickListener();

    private LocalsActivityMapClickListener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LocalsActivity.onMapClick(view);
    }
}
