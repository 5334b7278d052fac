package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Passes each click straight to AdActivity.onCloseClick; the activity reference is fixed once
 * constructed.
 */
public final class AdActivityCloseClickListener implements View.OnClickListener {
    public final AdActivity activity;

    public AdActivityCloseClickListener(AdActivity adActivity) {
        this.activity = adActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onCloseClick(view);
    }
}
