package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Hands each click to _lambda$initClick$8$FeedBackActivity, passing the clicked view unchanged.
 */
public final class SubmitClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public SubmitClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$8$FeedBackActivity(view);
    }
}
