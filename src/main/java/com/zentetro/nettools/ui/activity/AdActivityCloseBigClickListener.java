package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards the clicked view to AdActivity.onCloseBigClick on the activity bound at construction.
 */
public final class AdActivityCloseBigClickListener implements View.OnClickListener {
    public final AdActivity activity;

    public AdActivityCloseBigClickListener(AdActivity adActivity) {
        this.activity = adActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onCloseBigClick(view);
    }
}
