package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to _lambda$initView$0$ConnectReportsActivity, the only handler of this kind
 * shown for that activity.
 */
public final class ConnectReportsActivityClickListener implements View.OnClickListener {
    public final ConnectReportsActivity activity;

    public ConnectReportsActivityClickListener(ConnectReportsActivity connectReportsActivity) {
        this.activity = connectReportsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initView$0$ConnectReportsActivity(view);
    }
}
