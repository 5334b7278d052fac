package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls _lambda$initClick$2$FeedBackActivity; the number in this class name does not match the
 * method's number.
 */
public final class FeedbackType1ClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedbackType1ClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$2$FeedBackActivity(view);
    }
}
