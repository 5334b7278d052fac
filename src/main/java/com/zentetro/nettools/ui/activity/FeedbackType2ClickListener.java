/*
 * Bridges clicks on a view to one FeedBackActivity, fixed when this listener is built and never
 * changed afterwards.
 */
package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls FeedBackActivity.onFeedbackType2Click with the clicked view.
 */
public final class FeedbackType2ClickListener implements View.OnClickListener {
    /**
     * Strong, final reference, so the activity stays reachable while any view keeps this listener.
     */
    public final FeedBackActivity activity;

    public FeedbackType2ClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onFeedbackType2Click(view);
    }
}
