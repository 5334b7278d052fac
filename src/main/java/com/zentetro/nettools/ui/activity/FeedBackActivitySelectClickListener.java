package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Delegates clicks to FeedBackActivity.onSelectClick, holding the activity for as long as the view
 * keeps it.
 */
public final class FeedBackActivitySelectClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedBackActivitySelectClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onSelectClick(view);
    }
}
