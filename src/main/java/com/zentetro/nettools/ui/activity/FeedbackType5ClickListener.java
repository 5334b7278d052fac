package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls _lambda$initClick$6$FeedBackActivity, not a method numbered 5; keep the pairing when
 * renumbering handlers.
 */
public final class FeedbackType5ClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedbackType5ClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$6$FeedBackActivity(view);
    }
}
