package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls the static ChooseActivity.onLoadingClick and holds no activity reference, so one shared
 * INSTANCE serves every view; the private constructor keeps it unique.
 */
public final class ChooseActivityLoadingClickListener implements View.OnClickListener {
    public static final ChooseActivityLoadingClickListener INSTANCE = new ChooseActivityLoadingClickListener();

    private ChooseActivityLoadingClickListener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChooseActivity.onLoadingClick(view);
    }
}
