package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes clicks to AboutActivity.onCopyClick on the activity given at construction; the reference
 * is final and never replaced.
 */
public final class AboutActivityCopyClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutActivityCopyClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onCopyClick(view);
    }
}
