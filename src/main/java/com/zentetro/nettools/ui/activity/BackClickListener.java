package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to _lambda$initClick$0$FeedBackActivity; the reference to the activity is final
 * once constructed.
 */
public final class BackClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public BackClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$0$FeedBackActivity(view);
    }
}
