package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls _lambda$initClick$5$FeedBackActivity; as with the other Type listeners, the class-name
 * number differs from the method's.
 */
public final class FeedbackType4ClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedbackType4ClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$5$FeedBackActivity(view);
    }
}
