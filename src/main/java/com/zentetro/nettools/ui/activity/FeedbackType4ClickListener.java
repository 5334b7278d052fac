/*
 * Bridges clicks on a view to one FeedBackActivity, fixed when this listener is built and never
 * changed afterwards.
 */
package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls FeedBackActivity.onFeedbackType4Click with the clicked view.
 */
public final class FeedbackType4ClickListener implements View.OnClickListener {
    /**
     * Strong, final reference, so the activity stays reachable while any view keeps this listener.
     */
    public final FeedBackActivity activity;

    public FeedbackType4ClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onFeedbackType4Click(view);
    }
}
