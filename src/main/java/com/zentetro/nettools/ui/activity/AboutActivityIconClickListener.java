package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards each tap to AboutActivity.onIconClick, keeping a strong reference to the activity for as
 * long as the view holds this listener.
 */
public final class AboutActivityIconClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutActivityIconClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onIconClick(view);
    }
}
