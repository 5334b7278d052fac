package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to _lambda$initDate$0$WebActivity, passing the clicked view through.
 */
public final class WebActivityClickListener implements View.OnClickListener {
    public final WebActivity activity;

    public WebActivityClickListener(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initDate$0$WebActivity(view);
    }
}
