package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Sends clicks to AdActivity.onSkipClick, passing the clicked view through unchanged.
 */
public final class AdActivityButton2Listener implements View.OnClickListener {
    public final AdActivity activity;

    public AdActivityButton2Listener(AdActivity adActivity) {
        this.activity = adActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onSkipClick(view);
    }
}
