package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to WebActivity.onBackClick, passing the clicked view through.
 */
public final class WebActivityClickListener implements View.OnClickListener {
    public final WebActivity activity;

    public WebActivityClickListener(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackClick(view);
    }
}
