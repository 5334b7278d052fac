package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Sends clicks to AdActivity.onSkipClick, passing the clicked view through unchanged.
 */
public final class AdActivitySkipClickListener implements View.OnClickListener {
    public final AdActivity activity;

    public AdActivitySkipClickListener(AdActivity adActivity) {
        this.activity = adActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onSkipClick(view);
    }
}
