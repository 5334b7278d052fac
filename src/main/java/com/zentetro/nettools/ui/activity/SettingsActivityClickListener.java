package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls finish() on the SettingsActivity when clicked, keeping the activity reachable while
 * attached.
 */
public final class SettingsActivityClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public SettingsActivityClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}
