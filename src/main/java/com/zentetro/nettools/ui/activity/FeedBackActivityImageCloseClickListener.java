/*
 * Forwards each click on the bound view to onImageCloseClick of the FeedBackActivity given at
 * construction. The final field keeps that activity reachable while the view holds this listener.
 */
package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes taps to FeedBackActivity.onImageCloseClick, which removes the picked image.
 */
public final class FeedBackActivityImageCloseClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedBackActivityImageCloseClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onImageCloseClick(view);
    }
}
