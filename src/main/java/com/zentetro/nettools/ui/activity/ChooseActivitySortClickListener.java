package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards the clicked view to ChooseActivity.onSortClick; one instance per activity because it
 * holds that activity.
 */
public final class ChooseActivitySortClickListener implements View.OnClickListener {
    public final ChooseActivity activity;

    public ChooseActivitySortClickListener(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onSortClick(view);
    }
}
