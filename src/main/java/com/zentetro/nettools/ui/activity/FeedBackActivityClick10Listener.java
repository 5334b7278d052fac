package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes taps to _lambda$initClick$10$FeedBackActivity, the highest-numbered click handler among
 * these feedback listeners.
 */
public final class FeedBackActivityClick10Listener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedBackActivityClick10Listener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$10$FeedBackActivity(view);
    }
}
