package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Delegates the click and its view to AboutActivity.onBackClick; holds no state except the owning
 * activity.
 */
public final class AboutActivityBackClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutActivityBackClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackClick(view);
    }
}
