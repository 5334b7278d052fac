package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to _lambda$initDate$0$SettingsActivity, keeping the activity reachable while
 * attached.
 */
public final class SettingsActivityClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public SettingsActivityClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initDate$0$SettingsActivity(view);
    }
}
