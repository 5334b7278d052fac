package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes taps to FeedBackActivity.onFeedbackType6Click, passing the clicked view through to the
 * activity.
 */
public final class FeedBackActivityClick7Listener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedBackActivityClick7Listener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onFeedbackType6Click(view);
    }
}
