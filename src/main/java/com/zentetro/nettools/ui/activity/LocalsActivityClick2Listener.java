package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Single shared INSTANCE calling the static LocalsActivity.onWebViewClick; the private constructor
 * prevents other copies.
 */
public final class LocalsActivityClick2Listener implements View.OnClickListener {
    public static final LocalsActivityClick2Listener INSTANCE = new LocalsActivityClick2Listener();

    private LocalsActivityClick2Listener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LocalsActivity.onWebViewClick(view);
    }
}
