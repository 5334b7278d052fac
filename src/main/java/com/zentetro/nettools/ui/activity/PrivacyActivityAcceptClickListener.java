package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to PrivacyActivity.onAcceptClick, passing the clicked view through to the
 * activity.
 */
public final class PrivacyActivityAcceptClickListener implements View.OnClickListener {
    public final PrivacyActivity activity;

    public PrivacyActivityAcceptClickListener(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onAcceptClick(view);
    }
}
