package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls _lambda$initClick$3$FeedBackActivity; the Type2 name and the method number $3 differ by
 * one.
 */
public final class FeedbackType2ClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedbackType2ClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$3$FeedBackActivity(view);
    }
}
