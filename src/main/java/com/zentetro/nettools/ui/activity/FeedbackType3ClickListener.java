package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls _lambda$initClick$4$FeedBackActivity; the Type3 name and the method number $4 differ by
 * one.
 */
public final class FeedbackType3ClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedbackType3ClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$4$FeedBackActivity(view);
    }
}
