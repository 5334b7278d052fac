package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Hands each click to FeedBackActivity.onSubmitClick, passing the clicked view unchanged.
 */
public final class SubmitClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public SubmitClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onSubmitClick(view);
    }
}
