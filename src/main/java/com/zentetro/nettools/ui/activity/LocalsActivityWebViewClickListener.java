package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Single shared INSTANCE calling the static LocalsActivity.onWebViewClick; the private constructor
 * prevents other copies.
 */
public final class LocalsActivityWebViewClickListener implements View.OnClickListener {
    public static final LocalsActivityWebViewClickListener INSTANCE = new LocalsActivityWebViewClickListener();

    private LocalsActivityWebViewClickListener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LocalsActivity.onWebViewClick(view);
    }
}
