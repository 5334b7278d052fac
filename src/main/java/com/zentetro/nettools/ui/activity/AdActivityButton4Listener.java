package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards the clicked view to AdActivity.onCloseBigClick on the activity bound at construction.
 */
public final class AdActivityButton4Listener implements View.OnClickListener {
    public final AdActivity activity;

    public AdActivityButton4Listener(AdActivity adActivity) {
        this.activity = adActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onCloseBigClick(view);
    }
}
