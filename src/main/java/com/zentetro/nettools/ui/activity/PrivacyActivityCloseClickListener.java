package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes taps to PrivacyActivity.exit(); the activity reference is final and set once.
 */
public final class PrivacyActivityCloseClickListener implements View.OnClickListener {
    public final PrivacyActivity activity;

    public PrivacyActivityCloseClickListener(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.exit();
    }
}
