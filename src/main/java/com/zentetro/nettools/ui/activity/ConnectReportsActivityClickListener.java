package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls finish() on the ConnectReportsActivity, the only handler of this kind shown for that
 * activity.
 */
public final class ConnectReportsActivityClickListener implements View.OnClickListener {
    public final ConnectReportsActivity activity;

    public ConnectReportsActivityClickListener(ConnectReportsActivity connectReportsActivity) {
        this.activity = connectReportsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}
