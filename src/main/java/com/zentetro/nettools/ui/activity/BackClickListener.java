package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to FeedBackActivity.onBackClick; the reference to the activity is final once
 * constructed.
 */
public final class BackClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public BackClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackClick(view);
    }
}
