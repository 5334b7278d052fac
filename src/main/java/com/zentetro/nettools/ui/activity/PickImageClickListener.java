package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to FeedBackActivity.onPickImageClick, passing the view; it holds only the
 * feedback activity.
 */
public final class PickImageClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public PickImageClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onPickImageClick(view);
    }
}
