package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes taps to FeedBackActivity.onFeedbackType6Click, passing the clicked view through to the
 * activity.
 */
public final class FeedbackType6ClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedbackType6ClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onFeedbackType6Click(view);
    }
}
